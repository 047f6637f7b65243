/*
 * Maps model classes that extend Base onto SQLite tables through reflection. Each class's public
 * dbName field, placed after GlobalVar.TABLE_PREF, names its table, and its public fields are
 * matched by name to the table's columns. Reads build one instance per result row and convert each
 * column by field type through getValueType and intValue. Writes build INSERT or UPDATE statements
 * from the class's public field list. The static context is set only by the constructor, so an
 * instance must exist before any static method runs, and each row method opens the database and
 * closes it on its normal return paths.
 */
package com.sysatix.hremote.data.sql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Brand;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.util.DialogHelper;
import com.sysatix.hremote.util.InfraredUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SqlHelper {
	public static final String TAG = "kongtiao";
	/**
	 * Shared by every static method; each construction replaces it, and until one happens the
	 * static methods have no context to open the database with.
	 */
	private static Context appContext;
	
	public SqlHelper(Context context){
		appContext = context;
	}
	
	/**
	 * 从制定的数据表中清除所有的元组
	 * @param dbClass
	 */
	public static void clearDb(Class<?> dbClass){
		SQLiteDatabase db = appContext.openOrCreateDatabase(GlobalVar.DATABASE_NAME, Context.MODE_PRIVATE, null);
		if(db != null){
				try {
					// dbName is read from a fresh instance, so the class needs a public no-arg
					// constructor. Any reflection failure is swallowed and the table is left
					// unchanged.
					Object dbName = dbClass.getField("dbName").get(dbClass.newInstance());
					// A where clause of "1" is true for every row, so the whole table is emptied
					// while the table itself stays.
					db.delete(GlobalVar.TABLE_PREF+dbName, "1", null);
				} catch (Exception e) {
				} finally{
					db.close();
				}
		}
	}
	
	 //将assets中的文件复制到指定路径
    public static void copyFile(String oldPath, String newPath) throws IOException {   
        // oldPath is relative to the assets folder; the file at newPath is created or truncated
        // before writing.
        InputStream in = appContext.getAssets().open(oldPath);   
        FileOutputStream fs = new FileOutputStream(new File(newPath));   
        byte[] buffer = new byte[1024*4];   
        int byteread = 0;   
        // read returns -1 at end of stream, and only byteread bytes are written, so a short final
        // chunk is not padded out to the 4 KB buffer.
        while((byteread = in.read(buffer)) != -1){   
            fs.write(buffer, 0, byteread);   
        }
        in.close();
        fs.close();
    }
    
    /**
     * 删除数据表中数据，按ID索引
     * @param tbList
     * @throws IllegalAccessException
     * @throws NoSuchFieldException
     */
    public static boolean deleteFromDb(List<? extends Base> tbList) throws IllegalAccessException, NoSuchFieldException{
		SQLiteDatabase db = appContext.openOrCreateDatabase(GlobalVar.DATABASE_NAME, Context.MODE_PRIVATE, null);
		if(db != null && tbList!=null && tbList.size() > 0){
			// The table name comes from the first element alone, so every element is taken to
			// belong to that same table.
			Object dbName = tbList.get(0).getClass().getField("dbName").get(tbList.get(0));
			int len = tbList.size();
			for( int i=0; i< len; i++){
				// An _id of -1 marks an object that was never stored, so it is skipped. The method
				// still returns true for a non-empty list even if nothing was deleted.
				if(tbList.get(i).getClass().getField("_id").getInt(tbList.get(i)) != -1){
					db.delete(GlobalVar.TABLE_PREF+dbName, "_id=?", new String[]{String.valueOf(tbList.get(i)._id)});
				}
			}
			if(db != null){
				db.close();
			}
			return true;
		}else{
			if(db != null){db.close();}
			return false;
		}
	}
    
    /**
     * Returns the rows of cls that are linked to the given items. An item with rtype 1 matches on
     * cgid and any other item matches on rid, always using the item's rid, and the conditions are
     * joined with "or". For example, items (rtype 1, rid 4) and (rtype 0, rid 7) give "cgid=4 or
     * rid=7". The method returns null for a null or empty list.
     */
    public static List<Base> findlistFromDb(Class<? extends Base> cls, List<? extends Base> tbList) throws IllegalAccessException, InstantiationException, NoSuchFieldException{
		List rows = new ArrayList();
		SQLiteDatabase db = appContext.openOrCreateDatabase(GlobalVar.DATABASE_NAME, Context.MODE_PRIVATE, null);
		if(db != null && tbList!=null && tbList.size() > 0){
			Object tableName = cls.getField("dbName").get(cls.newInstance());
			String selectionSql=null;
			int len = tbList.size();
			for( int i=0; i< len; i++){
				int rowId = tbList.get(i).getClass().getField("_id").getInt(tbList.get(i));
				if(rowId != -1){
					if(tbList.get(i).getClass().getField("rtype").getInt(tbList.get(i)) == 1){
						selectionSql = i==0? "cgid="+tbList.get(i).getClass().getField("rid").getInt(tbList.get(i)):selectionSql+" or cgid="+tbList.get(i).getClass().getField("rid").getInt(tbList.get(i));
					}else{
						selectionSql = i==0? "rid="+tbList.get(i).getClass().getField("rid").getInt(tbList.get(i)):selectionSql+" or rid="+tbList.get(i).getClass().getField("rid").getInt(tbList.get(i));
					}
				}
			}
			
			// If no item contributed a condition, selectionSql is still null and the query returns
			// every row of the table.
			Cursor resultSet = db.query(GlobalVar.TABLE_PREF+tableName, null, selectionSql, null, null, null, null, null);
			while(resultSet != null && resultSet.moveToNext()){
				Base row = cls.newInstance();
				int colLen = resultSet.getColumnCount();
				for(int i=0;i<colLen; i++){
					String fieldname = resultSet.getColumnName(i);
					try {
						Field field = cls.getField(fieldname);
						Object o;
						int valuetype = getValueType(field.getType());
						switch(valuetype){
						case 1://int short long byte boolean
							try{
								// continue moves on to the next column, so the field.set after the
								// switch is not run a second time for this value.
								field.set(row, intValue(field.getType(), resultSet.getLong(i)));
								continue;
							}catch(Exception e){
								e.printStackTrace();
								if(resultSet != null){resultSet.close();}
								if(db != null){
									db.close();
								}
								// Returns the rows collected so far; the row being filled is not
								// added.
								return rows;
							}catch(Throwable t){
								if(db != null){
									db.close();
								}
							}
							// after an error the value is read as a String
						case 2://String
							o = resultSet.getString(i);
							break;
						case 3://float double 
							o = resultSet.getFloat(i);
							break;
						default:
							continue;
						}
						field.set(row, o);
					} catch (NoSuchFieldException e) {
						// 异常后需要补相应的处理过程。
						 Log.i("SqlHelper ERROR","field invalide."+fieldname);
					}
			
				}
				rows.add(row);
			}
			if(resultSet != null){resultSet.close();}
			if(db != null){
				db.close();
			}
			return rows;
		}else{
			if(db != null){db.close();}
			return null;
		}
	}
    
    
	private static int getValueType(Class<?> cls){
		// Matching is a substring test against the joined type names; boolean also maps to 1 and
		// is read as an integer (intValue). Anything unmatched returns -1 and its column is skipped.
		if("int|java.lang.Integer|short|java.lang.Short|java.lang.Long|long|byte|java.lang.Byte|boolean|java.lang.Boolean".contains(cls.getName())){
			return 1;//int short long byte boolean
		}else if(cls.getName().equals("java.lang.String")){
			return 2;//String
		}else if("float|java.lang.Float|double|java.lang.Double".contains(cls.getName())){
			return 3;//float double
		}else{
			return -1;
		}
	}

	/**
	 * An integer column's value as the type of its field, so Field.set takes it; boolean is
	 * non-zero.
	 */
	private static Object intValue(Class<?> cls, long v){
		if(cls == boolean.class || cls == Boolean.class){
			return v != 0;
		}else if(cls == long.class || cls == Long.class){
			return v;
		}else if(cls == short.class || cls == Short.class){
			return (short) v;
		}else if(cls == byte.class || cls == Byte.class){
			return (byte) v;
		}
		return (int) v;
	}
    
    public static boolean insertToDb(List<?> tbList) throws IllegalAccessException, NoSuchFieldException{
		SQLiteDatabase db = appContext.openOrCreateDatabase(GlobalVar.DATABASE_NAME, Context.MODE_PRIVATE, null);
		if(db != null && tbList!=null && tbList.size() > 0){
			// The columns come from the first element's class. getFields also includes inherited
			// public fields, so fields declared on Base are written too.
			Class<?> tbClass = tbList.get(0).getClass();
			Field[] fields = tbClass.getFields();
			Object dbName = tbClass.getField("dbName").get(tbList.get(0));
			int len = tbList.size();
			// Sized two smaller because dbName and _id are left out. Each other public field fills
			// one slot in the same order as its column name.
			Object[] fieldValues = new Object[fields.length - 2];
			
			for(int i=0 ; i<len ; i++){
				String insertSql = "INSERT INTO "+GlobalVar.TABLE_PREF+dbName+"(";
				String valueSql = " VALUES(";
				int j=0;
				for(Field f : fields){
					if(!f.getName().equals("dbName") && !f.getName().equals("_id")){
						// For example, fields dbName, _id, name, rid give "INSERT INTO
						// <prefix><dbName>(name,rid) VALUES(?,?)".
						insertSql = ""+insertSql+f.getName()+",";
						valueSql = ""+valueSql+"?,";
						fieldValues[j++] = f.get(tbList.get(i));
					}
				}
				// Drops the trailing comma before closing each list.
				insertSql = insertSql.substring(0, insertSql.length()-1)+")";
				valueSql = valueSql.substring(0, valueSql.length()-1)+")";
				insertSql = insertSql+valueSql;
				// The placeholders are bound by position, so fieldValues must follow the same
				// field order used to build the column list.
				db.execSQL(insertSql , fieldValues);
			}
			if(db != null){
				db.close();
			}
			return true;
		}else{
			if(db != null){db.close();}
			return false;
		}
	}
    
	public static List<Base> readFromDb(Class<? extends Base> cls){
		// Passing no selection, arguments, grouping or ordering reads the whole table in the
		// database's own order.
		return readFromDb(cls, null, null, null, null);
	}
	
	/**
	 * 从表中获得列表
	 * @param cls
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param orderBy
	 */
	public static List<Base> readFromDb(Class<? extends Base> cls, String selection, String[] selectionArgs, String groupBy, String orderBy){
		// Returns null only if the database can't be opened. If the table name or query fails,
		// resultSet stays null and an empty list comes back.
		List<Base> rows = new ArrayList<Base>();
		SQLiteDatabase db = appContext.openOrCreateDatabase(GlobalVar.DATABASE_NAME, Context.MODE_PRIVATE, null);
		if(db == null){
			return null;
		}
		Cursor resultSet = null;
		try {
			Object tableName;
			tableName = cls.getField("dbName").get(cls.newInstance());
			
			resultSet = db.query(GlobalVar.TABLE_PREF+tableName, null, selection, selectionArgs, groupBy, null, orderBy, null);
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		}
		
		while(resultSet != null && resultSet.moveToNext()){
			Base row = null;
			try {
				row = cls.newInstance();
			} catch (InstantiationException e2) {
				e2.printStackTrace();
			} catch (IllegalAccessException e2) {
				e2.printStackTrace();
			}
			int colLen = resultSet.getColumnCount();
			for(int i=0;i<colLen; i++){
				String fieldname = resultSet.getColumnName(i);
				try {
					// A column that has no public field of the same name is logged, and that field
					// keeps its constructor default.
					Field field = cls.getField(fieldname);
					try{
						Object o;
						int valuetype = getValueType(field.getType());
						switch(valuetype){
						case 1://int short long byte boolean
							o = intValue(field.getType(), resultSet.getLong(i));
							break;
						case 2://String
							o = resultSet.getString(i);
							break;
						case 3://float double 
							o = resultSet.getFloat(i);
							break;
						default:
							continue;
						}
						field.set(row, o);
					}catch(Exception e){
						e.printStackTrace();
						if(resultSet != null){resultSet.close();}
						if(db != null){
							db.close();
						}
						// On a conversion or set failure, the cursor and database are closed and
						// only the rows finished so far are returned.
						return rows;
					}catch(Throwable t){
						if(db != null){
							db.close();
						}
					}
				} catch (NoSuchFieldException e) {
					 Log.i("SqlHelper ERROR","field invalide."+fieldname);
				}
			}
			rows.add(row);
		}
		if(resultSet != null){resultSet.close();}
		if(db == null){
			return rows;
		}else{
			db.close();
			return rows;
		}
	}
	
	/**
	 * 获得每个品牌可供筛选的码库列表
	 * @param cls
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param orderBy
	 */
	public static List<Base> readFromOwnDB(Class<? extends Base> cls, String selection, String[] selectionArgs, String groupBy, String orderBy , int ctrl_num , int brand_id , Context context){
		List<Base> rows = new ArrayList<Base>();
		Brand.getBrand(brand_id);
        // The number of entries to return comes from InfraredUtil.brandCount, read just after
        // Brand.getBrand(brand_id). It is not the number of rows the query finds.
        int max_count = InfraredUtil.brandCount;
		SQLiteDatabase db = appContext.openOrCreateDatabase(GlobalVar.DATABASE_NAME, Context.MODE_PRIVATE, null);
		if(db == null){
			return null;
		}
		Cursor resultSet = null;
		try {
			Object tableName;
			tableName = cls.getField("dbName").get(cls.newInstance());
			
			resultSet = db.query(GlobalVar.TABLE_PREF+tableName, null, selection, selectionArgs, groupBy, null, orderBy, null);
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		}
        int readCount = 0;
        // A count of zero closes everything and returns null rather than an empty list.
        if (max_count == 0){
            Log.e("kongtiao-err", "ac_count is null!!");
            if(resultSet != null){resultSet.close();}
            db.close();
            return null;
        }
		// cycles through the result rows until max_count entries are read
		while( resultSet != null && readCount < max_count ){
            // One row per entry; past the last row it goes back to the first. With 3 rows and
            // max_count 5, the list gets rows 0, 1, 2, 0, 1.
            if (resultSet.moveToNext()){}
            else{
                resultSet.moveToFirst();
            }
			Base row = null;
			try {
				row = cls.newInstance();
			} catch (InstantiationException e2) {
				e2.printStackTrace();
			} catch (IllegalAccessException e2) {
				e2.printStackTrace();
			}
			// The columns are mapped with the same rules as in readFromDb; each row read adds one
			// entry and counts toward max_count.
			int colLen = resultSet.getColumnCount();
			for(int i=0;i<colLen; i++){
				String fieldname = resultSet.getColumnName(i);
				try {
					Field field = cls.getField(fieldname);
					try{
						Object o;
						int valuetype = getValueType(field.getType());
						switch(valuetype){
						case 1://int short long byte boolean
							o = intValue(field.getType(), resultSet.getLong(i));
							break;
						case 2://String
							o = resultSet.getString(i);
							break;
						case 3://float double 
							o = resultSet.getFloat(i);
							break;
						default:
							continue;
						}
						field.set(row, o);
					}catch(Exception e){
						e.printStackTrace();
						if(resultSet != null){resultSet.close();}
						if(db != null){
							db.close();
						}
						return rows;
					}catch(Throwable t){
						if(db != null){
							db.close();
						}
					}
				} catch (NoSuchFieldException e) {
					Log.i("SqlHelper ERROR","field invalide."+fieldname);
				}
			}
			rows.add(row);
            // Only this counter ends the loop, because running out of rows rewinds the cursor
            // instead of stopping.
            readCount+=1;
		}
		if(resultSet != null){resultSet.close();}
		db.close();
		return rows;
	}
	public static void showWaitDialog(Context context , ActivityLauncher launcher , final Handler mHandler)
	{
		// The dialog opens with the first of five steps shown; the updates come from the messages
		// sent below.
		String txt = "正在加载码库1/5";
		DialogHelper.createLoadingDialog(context, txt).show();
		// The background thread posts messages 0 through 4, one second apart, to mHandler, which
		// handles them on its own looper. An interrupted sleep drops only that step's message.
		new Thread(new Runnable() {
			@Override
			public void run() {
                int max = 5;
                for (int i = 0; i < max ; i++){
                    try {
                        Thread.sleep(1000L);
                        mHandler.sendEmptyMessage(i);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
			}
		}).start();
	}
	/**
	 * 带有代码跳转的
	 * @param cls
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param orderBy
	 */
	public static void readAfterLoadingCodes(final Class<? extends Base> cls,
			final String selection,
			final String[] selectionArgs,
			final String groupBy,
			final String orderBy ,
			final int ctrl_num,
			final int brand_id,
			final Context context
			,final Handler.Callback callback){
		// The brand is looked up only for the name shown by loadCodes.
		Brand brand = Brand.getBrand(brand_id) ;
		// The rows are read only when loadCodes invokes this callback. The list goes to the
		// callback in msg.obj, and a null message is passed on as null.
		Handler.Callback countCallback =new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if(msg!=null){
					msg.obj = readFromOwnDB(cls, selection, selectionArgs, groupBy, orderBy, ctrl_num, brand_id, context);
					
					callback.handleMessage(msg);
				}else{
					callback.handleMessage(null);
				}
				// Returning false leaves the message unconsumed after the caller's callback has
				// run.
				return false;
			}
		};
		DialogHelper .loadCodes(context, brand.name, -1, countCallback);
	}
	
	
	public static boolean updateDb(List<?> tbList) throws IllegalAccessException, NoSuchFieldException{
		SQLiteDatabase db = appContext.openOrCreateDatabase(GlobalVar.DATABASE_NAME, Context.MODE_PRIVATE, null);
		if(db != null && tbList!=null && tbList.size() > 0){
			Class<?> tbClass = tbList.get(0).getClass();
			Field[] fields = tbClass.getFields();
			Object dbName = tbClass.getField("dbName").get(tbList.get(0));
			int len = tbList.size();
			// One slot smaller than the field count because dbName is left out. The other fields
			// fill the SET slots in order, and _id takes the last slot for the WHERE clause.
			Object[] fieldValues = new Object[fields.length - 1];
			
			for(int i=0 ; i<len ; i++){
				String updateSql = "UPDATE "+GlobalVar.TABLE_PREF+dbName+" SET ";
				// Objects with _id -1 were never stored and are skipped. For fields dbName, _id,
				// name, rid the statement is "UPDATE <prefix><dbName> SET name=?,rid=? WHERE
				// _id=?" with values [name, rid, _id].
				if(tbList.get(i).getClass().getField("_id").getInt(tbList.get(i)) != -1){
					int j=0;
					for(Field f : fields){
						if(!f.getName().equals("dbName")){
							if(f.getName().equals("_id")){
								fieldValues[fieldValues.length-1] = f.get(tbList.get(i));
							}else{
								updateSql = ""+updateSql+f.getName()+"=?,";
								fieldValues[j++] = f.get(tbList.get(i));
							}
						}
					}
					updateSql = updateSql.substring(0, updateSql.length()-1)+" WHERE _id=?";
					db.execSQL(updateSql , fieldValues);
				}
			}
			if(db != null){
				db.close();
			}
			return true;
		}else{
			if(db != null){db.close();}
			return false;
		}
	}
	
	/**
	 * 从assets中读取基础数据库，写入到hremote.db中。
	 */
	public void initDatabaseSystem(){
		// 强制打开程序提供的数据库，如果不存在，会自己建立
		Log.e("initDatabaseSystem","initDatabaseSystem");
		if(appContext!=null){
			// Opening and closing first makes sure the database file and its folder exist, so
			// getDatabasePath gives a location that can be written.
			appContext.openOrCreateDatabase(GlobalVar.DATABASE_NAME, Context.MODE_PRIVATE, null).close();
			// 从assets 中将初始的数据库文件拷贝到最后存储的位置
			File f = appContext.getDatabasePath(GlobalVar.DATABASE_NAME);
			InputStream in;
			try {
				in = appContext.getAssets().open("hremote.db");
				// FileOutputStream truncates the existing file, so the asset's contents replace
				// any data already stored.
				OutputStream out = new FileOutputStream(f);
				byte[] buffer = new byte[1024 * 4];
				int byteread = 0;
				while ((byteread = in.read(buffer)) != -1) {
					out.write(buffer, 0, byteread);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				// A failed copy is only logged; the database stays as created above, possibly
				// partly overwritten.
				Log.e("dbinit:copyfile","hremote.db copy fail.");
			}
		}
	}
	
	
	/**
     * 从tmp文件夹下读取patch过来的需要更新数据库的sql文件，逐条执行。
	 */
	public void patchDbWithFile(String path)
	{
		SQLiteDatabase db = appContext.openOrCreateDatabase(GlobalVar.DATABASE_NAME, Context.MODE_PRIVATE, null);
		if(db != null){
			try { 
				InputStreamReader isr;
				isr = new InputStreamReader(new FileInputStream(path));
				BufferedReader br = new BufferedReader(isr);       
		        String line = null;       
		        // Each line is run as one statement, so a statement must not span lines.
		        while ((line = br.readLine()) != null) {
					db.execSQL(line);
				}
				isr.close();
			} catch (FileNotFoundException e) {
	      		 e.printStackTrace();
	  		}catch (Exception e) {
	  			e.printStackTrace();
	  		}finally{
				if(db != null){
					db.close();
				}
			}
			
		}
	
	}
}
