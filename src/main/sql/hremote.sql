-- The bundled database hremote.db. Every table is "tb_" + a model's dbName, with one column per
-- public field of the model (SqlHelper builds its SQL from the fields) and the columns the
-- queries sort by. The user tables start empty.
-- Protocols and code tables name the files of the bundled library (assets protocol/<name>.xml,
-- remote/<alias>.xml).

CREATE TABLE tb_device (_id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER, name TEXT, icon TEXT);
CREATE TABLE tb_brand (_id INTEGER PRIMARY KEY AUTOINCREMENT, bid INTEGER, name TEXT);
CREATE TABLE tb_code (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER, alias TEXT);
CREATE TABLE tb_protocol (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, name TEXT);
-- rid: a remote; cgid and cposition: its code group and place in it; tv_order and ac_order: the
-- brand list order of TVs and air conditioners.
CREATE TABLE tb_remoteinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, bid INTEGER,
  cid INTEGER, did INTEGER, pid INTEGER, protocol_id INTEGER, cinterval INTEGER, cgid INTEGER,
  cposition INTEGER, tv_order INTEGER, ac_order INTEGER);
CREATE TABLE tb_operator (_id INTEGER PRIMARY KEY AUTOINCREMENT, bid TEXT, province TEXT,
  city TEXT, operators TEXT, pro_order INTEGER, city_order INTEGER);
CREATE TABLE tb_model (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER, model TEXT);

CREATE TABLE tb_userremote (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, icon TEXT,
  rid INTEGER, rtype INTEGER, did INTEGER, tvid INTEGER, sort INTEGER, status INTEGER, json TEXT);
CREATE TABLE tb_airstatus (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, onoff TEXT,
  mode TEXT, direction TEXT, speed TEXT, swing TEXT, temperature TEXT);
CREATE TABLE tb_aircodes (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid TEXT, jsonCode TEXT,
  brandName TEXT, orderId INTEGER, nextId INTEGER);
CREATE TABLE tb_brandcodescount (_id INTEGER PRIMARY KEY AUTOINCREMENT, brand TEXT,
  count INTEGER);
CREATE TABLE tb_systemmessage (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT,
  date TEXT, status TEXT);

BEGIN;

-- The device list shows the second row.
INSERT INTO tb_device (did, name, icon) VALUES
  (1, '电视', 'picture_tv.png'),
  (2, '空调', 'picture_aircondition.png'),
  (3, '机顶盒', 'picture_stb.png'),
  (5, '单反相机', 'picture_dslr.png');

INSERT INTO tb_brand (bid, name) VALUES
  (1, '格力'), (2, '美的'), (3, '海尔'),
  (5, 'TCL'), (6, '长虹'),
  (20, '尼康');

INSERT INTO tb_protocol (pid, name) VALUES
  (1, 'upd6121g'), (2, 'tc9012'), (3, 'ac_pwm'), (4, 'dslr_pulse');

INSERT INTO tb_code (cid, alias) VALUES
  (231, 'remote_tv_231'), (232, 'remote_tv_232'),
  (101, 'remote_stb_101'), (102, 'remote_stb_102'),
  (501, 'remote_dslr_1'),
  (401, 'remote_ac_1'), (402, 'remote_ac_2'), (403, 'remote_ac_3'), (404, 'remote_ac_4');

INSERT INTO tb_remoteinfo (rid, bid, cid, did, pid, protocol_id, cinterval, cgid, cposition,
    tv_order, ac_order) VALUES
  -- TVs: code groups above 100
  (231, 5, 231, 1, 1, 1, 50000, 201, 1, 1, 0),
  (232, 5, 232, 1, 1, 1, 50000, 202, 1, 1, 0),
  (233, 6, 232, 1, 1, 1, 50000, 203, 1, 2, 0),
  -- air conditioners: two code groups a brand
  (1001, 1, 401, 2, 3, 3, 50000, 101, 1, 0, 1),
  (1002, 1, 402, 2, 3, 3, 50000, 102, 1, 0, 1),
  (1003, 2, 403, 2, 3, 3, 50000, 103, 1, 0, 2),
  (1004, 2, 404, 2, 3, 3, 50000, 104, 1, 0, 2),
  (1005, 3, 401, 2, 3, 3, 50000, 105, 1, 0, 3),
  (1006, 3, 403, 2, 3, 3, 50000, 106, 1, 0, 3),
  -- set-top boxes of the operators below
  (2001, 8000827, 101, 3, 2, 2, 50000, 0, 1, 0, 0),
  (2002, 8000828, 102, 3, 1, 1, 50000, 0, 1, 0, 0),
  (2003, 8000101, 101, 3, 2, 2, 50000, 0, 1, 0, 0),
  (2004, 8000201, 102, 3, 1, 1, 50000, 0, 1, 0, 0),
  (2005, 8000202, 101, 3, 2, 2, 50000, 0, 1, 0, 0),
  -- camera
  (3001, 20, 501, 5, 4, 4, 50000, 0, 1, 0, 0);

INSERT INTO tb_operator (bid, province, city, operators, pro_order, city_order) VALUES
  ('8000827', '上海', '上海', '百视通', 1, 1),
  ('8000828', '上海', '上海', '东方有线', 1, 1),
  ('8000101', '北京', '北京', '歌华有线', 2, 1),
  ('8000201', '广东', '广州', '广州有线', 3, 1),
  ('8000202', '广东', '深圳', '天威视讯', 3, 2);

INSERT INTO tb_model (rid, model) VALUES
  (231, 'L32F1B'), (231, 'L40F2A'), (232, 'L48E5000'), (233, 'LED32C2000'),
  (1001, 'KFR-26GW'), (1002, 'KFR-35GW'), (1003, 'KFR-32GW'), (1004, 'KFR-51LW'),
  (1005, 'KFR-25GW'), (1006, 'KFR-72LW'),
  (3001, 'D7000');

COMMIT;
