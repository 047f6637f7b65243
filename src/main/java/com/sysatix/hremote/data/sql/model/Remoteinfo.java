package com.sysatix.hremote.data.sql.model;

/**
 * One remote of the code database: brand bid, device did, code table cid (Code), protocol
 * protocol_id (Protocol) and send interval. Remotes sharing a cgid form one code group, in
 * cposition order. The table also holds tv_order and ac_order, the brand list order.
 */
public class Remoteinfo extends Base {
	public int rid;
	public int bid;
	public int cid;
	public int did;
	public int pid;
	public int protocol_id;
	public int cinterval;
	public int cgid;
	public int cposition;

	public Remoteinfo() {
		dbName = "remoteinfo";
	}
}
