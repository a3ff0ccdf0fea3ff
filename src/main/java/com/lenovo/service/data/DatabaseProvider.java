/*
 * Stores and reads the app's local SQLite data: ads, a T_LM greeting entry, one-key hardware tests
 * with their items, home pictures split by type, and test records. All instances share one static
 * DatabaseHelper, made by the first constructor call, which builds the schema in onCreate or
 * migrates it in onUpgrade. The constructor then fills the gaps those two leave: it adds F_DES to
 * T_AD and creates T_LM and T_TEST_RECORD where they are missing. Most methods build SQL text by
 * concatenation, passing string values through escape, while the record methods use ContentValues
 * and bound arguments. Every public add, delete, update and get method closes the database it got
 * before returning, and the list and lookup methods return null rather than an empty result when
 * nothing matches.
 */
package com.lenovo.service.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lenovo.service.model.ModelAd;
import com.lenovo.service.model.ModelEvaluation;
import com.lenovo.service.model.ModelHardwareTestItem;
import com.lenovo.service.model.ModelHomePic;
import com.lenovo.service.model.ModelLeMei;
import com.lenovo.service.model.ModelOneKeyHardwareTest;
import com.lenovo.service.model.ModelRecommendApp;
import com.lenovo.service.model.ModelTestRecord;

import java.util.ArrayList;
import java.util.List;

public class DatabaseProvider {

	private final static String DATABASE_NAME = "LeService.db";
	
	/**
	 * Handed to SQLiteOpenHelper; a stored database with a lower version is passed through
	 * onUpgrade with its old number the first time the helper opens it.
	 */
	private final static int DATABASE_VERSION = 5;
	
	private Context context;
	
	/**
	 * Static, so every DatabaseProvider and the static isTableExist use the same helper; it stays
	 * null until the first constructor call creates it.
	 */
	private static DatabaseHelper dbHelper=null;
	
	private final static String TABLE_AD = "T_AD";
	
	//ad field
	private final static String FIELD_AD_ID = "F_ID";
	
	private final static String FIELD_AD_TITLE = "F_TITLE";
	
	private final static String FIELD_AD_DES = "F_DES";
	
	private final static String FIELD_AD_URL = "F_URL";
	
	private final static String FIELD_AD_IMAGE = "F_IMAGE";
	
	private final static String FIELD_AD_TYPE = "F_TYPE";
	
	private final static String FIELD_AD_CONTENT = "F_CONTENT";
	
	/**
	 * Expiry column of T_AD, kept as text and written without passing through escape.
	 */
	private final static String FIELD_EXPIRE_TIME = "F_EXPIRE_TIME";
	
	/**
	 * Holds the T_LM greeting entry; it has no key, so rows pile up until deleteLeMei clears them.
	 */
	private final static String TABLE_LM = "T_LM";
	
	//lemei field
	private final static String FIELD_LM_ID = "F_ID";
	
	private final static String FIELD_LM_IMAGE = "F_IMAGE";
	
	private final static String FIELD_LM_GREETING = "F_GREETING";
	
	private final static String FIELD_LM_START = "F_START";
	
	private final static String FIELD_LM_EXPIRE = "F_EXPIRE";
	
	private final static String TABLE_ONE_KEY_TEST = "T_ONE_KEY_TEST";
	
	//one key test field
	private final static String FIELD_TEST_ID = "F_ID";
	private final static String FIELD_TEST_TIME = "F_TIME";
	private final static String FIELD_TEST_MODEL = "F_MODEL";
	private final static String FIELD_TEST_IMEI = "F_IMEI";
	/**
	 * The column is named FW_VERSION without the F_ prefix the other columns carry, so any
	 * hand-written SQL must use this constant's value.
	 */
	private final static String FIELD_TEST_FW_VERSION = "FW_VERSION";
	private final static String FIELD_TEST_REMARK = "F_REMARK";
	/**
	 * Declared INTEGER in the schema, though addOneKeyTest writes it as a quoted value; SQLite's
	 * column affinity stores a numeric string such as '3' as the integer 3.
	 */
	private final static String FIELD_TEST_NUMBER = "F_NUMBER";
	
	private final static String TABLE_ONE_KEY_TEST_ITEM = "T_ONE_KEY_TEST_ITEM";
	
	//one key test item field
	private final static String FIELD_TEST_ITEM_ID = "F_ID";
	/**
	 * Links an item row to the F_ID of its test in T_ONE_KEY_TEST; getTestItems filters on it and
	 * deleteOneKeyTest removes a test's items through it.
	 */
	private final static String FIELD_TEST_ID_FOR_ITEM = "F_TEST_ID";
	private final static String FIELD_TEST_ICON_ID = "F_ICON_ID";
	private final static String FIELD_TEST_ITEM_NAME = "F_TEST_NAME";
	private final static String FIELD_TEST_ITEM_RESULT = "F_TEST_RESULT";
	private final static String FIELD_TEST_ITEM_REMARK = "F_TEST_REMARK";
	
	//home pic table
	private final static String TABLE_HOME_PIC = "T_HOME_PIC";
	
	//home pic field
	private final static String FIELD_PIC_ID = "F_ID";
	private final static String FIELD_PIC_TITLE = "F_TITLE";
	private final static String FIELD_PIC_LINK = "F_LINK";
	private final static String FIELD_PIC_TYPE = "F_TYPE";
	private final static String FIELD_PIC_FILE_NAME = "F_FILE";
	
	//test record table, written by the testers and read by TestReporter/SoftwareTester
	private final static String TABLE_TEST_RECORD = "T_TEST_RECORD";
	
	//test record field
	private final static String FIELD_RECORD_ID = "F_ID";
	private final static String FIELD_RECORD_TYPE = "F_TYPE";
	private final static String FIELD_RECORD_ITEM_NAME = "F_ITEM_NAME";
	private final static String FIELD_RECORD_RESULT = "F_RESULT";
	private final static String FIELD_RECORD_TIME = "F_TIME";
	private final static String FIELD_RECORD_UPLOADED = "F_UPLOADED";
	
	/**
	 * Stored in F_TYPE of T_HOME_PIC; deleteHomeApp and getHomeAppList act only on rows with this
	 * value.
	 */
	public final static int HOME_PIC_TYPE_APP = 1;
	
	/**
	 * Stored in F_TYPE of T_HOME_PIC; deleteHomeEvaluation and getHomeEvaluationList act only on
	 * rows with this value.
	 */
	public final static int HOME_PIC_TYPE_EVALUATION = 2;
	
    /**
     * Counts sqlite_master rows of type table with the trimmed name and reports whether that count
     * is above zero. It returns false for a null name, when the table is absent, and when any
     * exception is thrown, including the NullPointerException raised if no constructor has yet
     * created dbHelper.
     */
    public static boolean isTableExist(String tableName) 
    {
	   boolean result = false;
	   if(tableName == null)
	   {
		return false;
	   }
	   Cursor cursor = null;
	   try
	   {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Sqlite_master resolves to sqlite_master because SQLite matches names regardless of case.
		String sql = "select count(*) as c from Sqlite_master where type ='table' and name ='" 
				+ tableName.trim() + "' ";
		cursor = db.rawQuery(sql, null);
		// count(*) always yields exactly one row, so this moves onto it unless the query failed.
		if(cursor.moveToNext())
		{
			int count = cursor.getInt(0);
			if(count>0)
			{
				result = true;
			}
		}
	} 
	catch (Exception e)
	{
		e.printStackTrace();
	}
	finally
	{
		if(cursor != null)
		{
			try
			{
				cursor.close();
			}
			catch(Exception ee)
			{}
		}
	}
	return result;
	}
    /**
     * Creates T_LM with the same columns onCreate gives it, whatever name is passed in. It returns
     * false instead of throwing when execSQL fails, for example when T_LM already exists.
     */
    private boolean createTable(String tableName)
    {
    	
    	boolean result=true;
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	
    	String sqlForLM = "CREATE TABLE "+TABLE_LM+" ("
		+FIELD_LM_ID+" INTEGER, "
		+FIELD_LM_IMAGE+" NVARCHAR(50), "
		+FIELD_LM_GREETING+" NVARCHAR(50), "
		+FIELD_LM_START+" NVARCHAR(50), "
		+FIELD_LM_EXPIRE+" NVARCHAR(50)"
		+");";
    	try{
    		db.execSQL(sqlForLM);
    	}catch(Exception e){
    		result=false;
    	}
    	
    	return result;
    	
    }
	
	public DatabaseProvider(Context context)
	{
		super();
		this.context = context;
		
		// True only for the first instance in the process, since dbHelper is static and set just
		// below.
		boolean firstUse = dbHelper==null;
		if (firstUse) {
			dbHelper = new DatabaseHelper(context);
		}
		// Opening the database here runs onCreate or onUpgrade first, so the schema they build
		// exists before the column check and table checks that follow.
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();
		// Neither onCreate nor onUpgrade puts F_DES in T_AD, so it is added here where it is
		// missing. This must run before addAd or getAdList, which both use F_DES. It is checked
		// once, with the shared helper: a later check would read T_AD's columns from the cached
		// statement prepared before the column was added, and add it twice.
		boolean desColumnExist=checkColumnExist(mDb, TABLE_AD, FIELD_AD_DES);
		if (firstUse && !desColumnExist) {
			String sql= "ALTER TABLE " + TABLE_AD + " ADD COLUMN " + FIELD_AD_DES + " VARCHAR(50)" + ";" ;
			mDb.execSQL(sql);
		}
		
		// onUpgrade never creates T_LM, so a database that reached this version by upgrading gets
		// the table here; a freshly created one already has it and is left alone.
		boolean ifLeMeiTableExist=this.isTableExist("T_LM");
		if (!ifLeMeiTableExist) {
			this.createTable("T_LM");
		}
		
		// Like T_LM, the record table is made here whenever it is missing, for new and upgraded
		// databases alike, without raising the version.
		mDb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TEST_RECORD + " ("
			+ FIELD_RECORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ FIELD_RECORD_TYPE + " INTEGER, "
			+ FIELD_RECORD_ITEM_NAME + " NVARCHAR(50), "
			+ FIELD_RECORD_RESULT + " NVARCHAR(100), "
			+ FIELD_RECORD_TIME + " NVARCHAR(50), "
			+ FIELD_RECORD_UPLOADED + " INTEGER"
			+ ");");
	}
	
	/**
	 * 检查数据库中table的column是否存在
	 * @param tableName
	 * @param columnName
	 * @return
	 */
	private boolean checkColumnExist(SQLiteDatabase mDb, String tableName, String columnName) {  
        // Stays false if the query throws, for example when the table does not exist.
        boolean result = false ;  
        Cursor cursor = null ;  
         
        try{  
            //只取列信息，不取数据
            cursor = mDb.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0"  
                    , null );  
              // LIMIT 0 returns no rows, but the cursor still carries the table's column names;
              // getColumnIndex gives -1 for a name that is not among them.
              result = cursor != null && cursor.getColumnIndex(columnName) != -1 ;  
              Log.i("DatabaseProvider","checkColumnExists..." 
                   + columnName) ;  
        }catch (Exception e){  
             Log.e("DatabaseProvider","checkColumnExists..." 
                   + columnName + e.getMessage()) ;  
        }finally{  
              if (null != cursor && !cursor.isClosed()){  
                   cursor.close() ;  
             }  
        }   
        return result ;
	}  
	
	/**
	 * Inserts one T_AD row built from the model. T_AD has no key, so adding the same id twice
	 * leaves two rows until deleteAd clears the table.
	 */
	public void addAd(ModelAd ad){
		// insert 
		int adId = ad.getId();
		String adTitle = ad.getTitle();
		String adImage = ad.getImage();
		int adType = ad.getType();
		String adUrl = ad.getUrl();
		String adContent = ad.getContent();
		String adDes = ad.getDes();
		
		// Every string goes through escape, so a title such as "Tom's" is written as 'Tom''s' and
		// a null becomes ''. The type is quoted into the CHAR(1) column, and getAdList reads it
		// back with getInt.
		String sql="insert into " + TABLE_AD + "("
			+ FIELD_AD_ID + ","
			+ FIELD_AD_TITLE + ","
			+ FIELD_AD_TYPE + ","
			+ FIELD_AD_IMAGE + ","
			+ FIELD_AD_URL + ","
			+ FIELD_AD_CONTENT + ","
			+ FIELD_EXPIRE_TIME +","
			+ FIELD_AD_DES
			+ ")"
			+ "values(" 
			+ adId + "," 
			+ "'" + escape(adTitle) + "',"
			+ "'" + adType + "'," 
			+ "'" + escape(adImage) + "'," 
			+ "'" + escape(adUrl) + "'," 
			+ "'" + escape(adContent) + "',"
			+ "'" + ad.getExpireTime() + "',"
			+ "'" + escape(adDes)+ "')"
			;
		
		Log.d("**insert ad**",sql);
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();	
	}
	
	/**
	 * Removes every row of T_AD, not only expired ones.
	 */
	public void deleteAd(){
		String sql = "delete from " + TABLE_AD;
		Log.d("**delete all ad**", sql);
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
	public void deleteLeMei(){
		String sql = "delete from " + TABLE_LM;
		Log.d("**delete all lemei**", sql);
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
	/**
	 * Reads every T_AD row into a new ModelAd, in the order SQLite returns them, with no ORDER BY
	 * and no expiry filter. It returns null when the table is empty.
	 */
	public List<ModelAd> getAdList()
	{
		List<ModelAd> result = null;
		String sql="select * from " + TABLE_AD;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, null);
		try
		{
			if (cur != null && cur.getCount() > 0)
			{
				result = new ArrayList<ModelAd>();
		            
					ModelAd ad = null;
					while (cur.moveToNext())
					{
					    ad = new ModelAd();
					    
						// Columns are found by name, not position, which matters because a column
						// added by ALTER TABLE, such as F_DES, sits last in the table.
						String sTitle = cur.getString(cur.getColumnIndex(FIELD_AD_TITLE));
						ad.setTitle(sTitle);
						String sImage = cur.getString(cur.getColumnIndex(FIELD_AD_IMAGE));
						ad.setImage(sImage);
						int sType = cur.getInt(cur.getColumnIndex(FIELD_AD_TYPE));
						ad.setType(sType);
						String sUrl = cur.getString(cur.getColumnIndex(FIELD_AD_URL));
						ad.setUrl(sUrl);
						String sContent = cur.getString(cur.getColumnIndex(FIELD_AD_CONTENT));
						ad.setContent(sContent);
						int sId = cur.getInt(cur.getColumnIndex(FIELD_AD_ID));
						ad.setId(sId);
						String sExpiteTime = cur.getString(cur.getColumnIndex(FIELD_EXPIRE_TIME));
						ad.setExpireTime(sExpiteTime);
						String des = cur.getString(cur.getColumnIndex(FIELD_AD_DES));
						ad.setDes(des);
						
						result.add(ad);
						
					}
		        }
				
		    }  
		finally
		{
			if(cur!=null)
			{
				cur.close();
			}
			
			db.close();
		}
		return result;
	}
	
	/**
	 * Builds a single ModelLeMei from T_LM, or returns null when the table is empty.
	 */
	public ModelLeMei getLeMei()
	{
		ModelLeMei result=null;
		String sql="select * from " + TABLE_LM;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, null);
		try
		{
			if (cur != null && cur.getCount() > 0)
			{
				result =new ModelLeMei();
					// Every row is written into the same object, so when T_LM holds several rows
					// the values of the last row read are the ones returned.
					while (cur.moveToNext())
					{
						int id=cur.getInt(cur.getColumnIndex(FIELD_LM_ID));
						result.setId(id);
						
						String image=cur.getString(cur.getColumnIndex(FIELD_LM_IMAGE));
						result.setImage(image);
						
						String greeting=cur.getString(cur.getColumnIndex(FIELD_LM_GREETING));
						result.setGreeting(greeting);
						
						String start=cur.getString(cur.getColumnIndex(FIELD_LM_START));
						result.setStart(start);
						
						String expire=cur.getString(cur.getColumnIndex(FIELD_LM_EXPIRE));
						result.setExpire(expire);
						
					}
		        }
				
		    }  
		finally
		{
			if(cur!=null)
			{
				cur.close();
			}
			
			db.close();
		}
		return result;
	}
	
	
	/**
	 * Appends a row to T_LM without removing older ones; getLeMei then returns the values of
	 * whichever row it reads last.
	 */
	public void addLeMei(ModelLeMei lemei){
		// insert 
		int id = lemei.getId();
		String image = lemei.getImage();
		String greeting = lemei.getGreeting();
		String start = lemei.getStart();
		String expire = lemei.getExpire();
		
		String sql="insert into " + TABLE_LM + "("
			+ FIELD_LM_ID + ","
			+ FIELD_LM_IMAGE + ","
			+ FIELD_LM_GREETING + ","
			+ FIELD_LM_START + ","
			+ FIELD_LM_EXPIRE
			+ ")"
			+ "values(" 
			+ id + "," 
			+ "'" + escape(image) + "',"
			+ "'" + escape(greeting) + "'," 
			+ "'" + escape(start) + "'," 
			+ "'" + escape(expire) + "')"
			;
		
		Log.d("**insert lemei**",sql);
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();	
	}
	
	//add one key test and return the id of the new test.
	public int addOneKeyTest(ModelOneKeyHardwareTest test){
		
		// NULL for F_ID lets AUTOINCREMENT assign the key. The test number is quoted, and the
		// INTEGER affinity of F_NUMBER stores it as a number.
		String insertSql = new StringBuilder("insert into ").append(TABLE_ONE_KEY_TEST).append("(")
		.append(FIELD_TEST_ID).append(",")
		.append(FIELD_TEST_TIME).append(",")
		.append(FIELD_TEST_MODEL).append(",")
		.append(FIELD_TEST_IMEI).append(",")
		.append(FIELD_TEST_FW_VERSION).append(",")
		.append(FIELD_TEST_REMARK).append(",")
		.append(FIELD_TEST_NUMBER)
		.append(")")
		.append("values(NULL,'") 
		.append(escape(test.getTestTime())).append("',")
		.append("'").append(escape(test.getModel())).append("',") 
		.append("'").append(escape(test.getImei())).append("',") 
		.append("'").append(escape(test.getFwVersion())).append("',") 
		.append("'").append(escape(test.getRemark())).append("','")
		.append(test.getTestNumber())
		.append("')")
		.toString();
		
		Log.d("**insert one key test**",insertSql);
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.execSQL(insertSql);
		
		//return id
		String sql = "select F_ID from " + TABLE_ONE_KEY_TEST + " order by F_ID desc limit 1";
		db = this.dbHelper.getReadableDatabase();
		// Returned as 0 if the query finds no row.
		int id = 0;
		Cursor cur = db.rawQuery(sql, null);
		try
		{
			if (cur != null && cur.getCount() > 0)
			{
				cur.moveToFirst();
				id = cur.getInt(cur.getColumnIndex(FIELD_TEST_ID));
		    }  
		}
		finally
		{
			if(cur!=null)
			{
				cur.close();
			}
		}
		db.close();
		
		return id;
	}
	
	/**
	 * Reads all tests, newest first. Lower-case f_id matches F_ID because SQLite ignores case in
	 * names. It returns null when no test is stored.
	 */
	public List<ModelOneKeyHardwareTest> getTestList(){
		List<ModelOneKeyHardwareTest> result = null;
		String sql="select * from " + TABLE_ONE_KEY_TEST + " order by f_id desc";
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, null);
		try
		{
			if (cur != null && cur.getCount() > 0)
			{
				result = new ArrayList<ModelOneKeyHardwareTest>();
					ModelOneKeyHardwareTest test = null;
					while (cur.moveToNext())
					{
					    test = new ModelOneKeyHardwareTest();
						test.setId(cur.getInt(cur.getColumnIndex(FIELD_TEST_ID)));
						test.setTestTime(cur.getString(cur.getColumnIndex(FIELD_TEST_TIME)));
						test.setModel(cur.getString(cur.getColumnIndex(FIELD_TEST_MODEL)));
						test.setImei(cur.getString(cur.getColumnIndex(FIELD_TEST_IMEI)));
						test.setFwVersion(cur.getString(cur.getColumnIndex(FIELD_TEST_FW_VERSION)));
						test.setRemark(cur.getString(cur.getColumnIndex(FIELD_TEST_REMARK)));
						test.setTestNumber(cur.getInt(cur.getColumnIndex(FIELD_TEST_NUMBER)));
						
						result.add(test);
					}
		        }
		}  
		finally
		{
			if(cur!=null)
			{
				cur.close();
			}
			
			db.close();
		}
		return result;
	}
	
	/**
	 * Looks up one test by key; F_ID is the primary key, so at most one row matches and
	 * moveToFirst reaches it. It returns null when the id is absent.
	 */
	public ModelOneKeyHardwareTest getTest(int testId){
		ModelOneKeyHardwareTest test = null;
		String sql="select * from " + TABLE_ONE_KEY_TEST + " where " + FIELD_TEST_ID + "=" + testId;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, null);
		try
		{
			if (cur != null && cur.getCount() > 0)
			{
				cur.moveToFirst();
				test = new ModelOneKeyHardwareTest();
				test.setId(cur.getInt(cur.getColumnIndex(FIELD_TEST_ID)));
				test.setTestTime(cur.getString(cur.getColumnIndex(FIELD_TEST_TIME)));
				test.setModel(cur.getString(cur.getColumnIndex(FIELD_TEST_MODEL)));
				test.setImei(cur.getString(cur.getColumnIndex(FIELD_TEST_IMEI)));
				test.setFwVersion(cur.getString(cur.getColumnIndex(FIELD_TEST_FW_VERSION)));
				test.setRemark(cur.getString(cur.getColumnIndex(FIELD_TEST_REMARK)));
				test.setTestNumber(cur.getInt(cur.getColumnIndex(FIELD_TEST_NUMBER)));
		    }  
		}
		finally
		{
			if(cur!=null)
			{
				cur.close();
			}
			
			db.close();
		}
		return test;
	}
	
	/**
	 * Deletes the test row and then every item whose F_TEST_ID equals the same id. An id with no
	 * rows deletes nothing and throws nothing.
	 */
	public void deleteOneKeyTest(int id){
		String sql = "delete from " + TABLE_ONE_KEY_TEST + " WHERE " + FIELD_TEST_ID + "=" + id;
		Log.d("**delete one key test " + id + "**", sql);
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.execSQL(sql);
		
		sql = "delete from " + TABLE_ONE_KEY_TEST_ITEM + " WHERE " + FIELD_TEST_ID_FOR_ITEM + "=" + id;
		db.execSQL(sql);
		Log.d("**delete one key test item " + id + "**",sql);
		
		db.close();
	}
	
	public void addOneKeyTestItem(ModelHardwareTestItem item){
		// The test id and icon id are quoted, but INTEGER affinity stores '7' as 7, so the
		// unquoted numeric comparison in getTestItems still matches the row.
		String insertSql = "insert into " + TABLE_ONE_KEY_TEST_ITEM + "("
		+ FIELD_TEST_ITEM_ID + ","
		+ FIELD_TEST_ID_FOR_ITEM + ","
		+ FIELD_TEST_ICON_ID + ","
		+ FIELD_TEST_ITEM_NAME + ","
		+ FIELD_TEST_ITEM_RESULT + ","
		+ FIELD_TEST_ITEM_REMARK
		+ ")"
		+ "values(NULL,'" 
		+ item.getTestId()  + "','" 
		+ item.getIconId() + "','" 
		+ escape(item.getName()) + "','"
		+ escape(item.getResult()) + "','"
		+ escape(item.getRemark()) 
		+ "')"
		;
		
		Log.d("**insert one key test item**",insertSql);
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.execSQL(insertSql);
		db.close();
	}
	
	/**
	 * Returns the items of one test in insertion order, since F_ID is autoincremented, or null
	 * when the test has none.
	 */
	public List<ModelHardwareTestItem> getTestItems(int testId){
		List<ModelHardwareTestItem> result = null;
		String sql="select * from " + TABLE_ONE_KEY_TEST_ITEM + " where f_test_id=" + testId + " order by f_id";
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, null);
		try
		{
			if (cur != null && cur.getCount() > 0)
			{
				result = new ArrayList<ModelHardwareTestItem>();
					ModelHardwareTestItem item = null;
					while (cur.moveToNext())
					{
						item = new ModelHardwareTestItem();
						item.setId(cur.getInt(cur.getColumnIndex(FIELD_TEST_ITEM_ID)));
						// Taken from the argument rather than the row; the where clause makes the
						// two equal.
						item.setTestId(testId);
						item.setIconId(cur.getInt(cur.getColumnIndex(FIELD_TEST_ICON_ID)));
						item.setName(cur.getString(cur.getColumnIndex(FIELD_TEST_ITEM_NAME)));
						item.setResult(cur.getString(cur.getColumnIndex(FIELD_TEST_ITEM_RESULT)));
						item.setRemark(cur.getString(cur.getColumnIndex(FIELD_TEST_ITEM_REMARK)));
						
						result.add(item);
					}
		        }
		}  
		finally
		{
			if(cur!=null)
			{
				cur.close();
			}
			
			db.close();
		}
		return result;
	}
	
	/**
	 * Unlike the test tables, the id comes from the model and is written into the INTEGER PRIMARY
	 * KEY column, so inserting an id already present makes execSQL throw. The link is escaped,
	 * while the type is quoted and stored as an integer through INTEGER affinity.
	 */
	public void addHomePic(ModelHomePic pic){
		int id = pic.getId();
		String title = pic.getTitle();
		String fileName = pic.getFileName();
		int type = pic.getType();
		String link = pic.getLink();
		
		String sql="insert into " + TABLE_HOME_PIC + "("
			+ FIELD_PIC_ID + ","
			+ FIELD_PIC_TITLE + ","
			+ FIELD_PIC_TYPE + ","
			+ FIELD_PIC_FILE_NAME + ","
			+ FIELD_PIC_LINK + " "
			+ ")"
			+ "values(" 
			+ id + "," 
			+ "'" + escape(title) + "',"
			+ "'" + type + "'," 
			+ "'" + escape(fileName) + "'," 
			+ "'" + escape(link) + "')"
			;
		
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * Removes only the app pictures (type 1) and leaves the evaluation pictures in place.
	 */
	public void deleteHomeApp(){
		String sql = "delete from " + TABLE_HOME_PIC + " where " + FIELD_PIC_TYPE + "=" + HOME_PIC_TYPE_APP;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * Removes only the evaluation pictures (type 2) and leaves the app pictures in place.
	 */
	public void deleteHomeEvaluation(){
		String sql = "delete from " + TABLE_HOME_PIC + " where " + FIELD_PIC_TYPE + "=" + HOME_PIC_TYPE_EVALUATION;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * Maps app pictures to ModelRecommendApp, highest id first. The stored file name becomes the
	 * image, and the link column is not read. It returns null when there are none.
	 */
	public List<ModelRecommendApp> getHomeAppList(){
		List<ModelRecommendApp> result = null;
		String sql="select * from " + TABLE_HOME_PIC + " where " + FIELD_PIC_TYPE + "=" + HOME_PIC_TYPE_APP + " order by " + FIELD_PIC_ID + " DESC";
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, null);
		try
		{
			if (cur != null && cur.getCount() > 0)
			{
				result = new ArrayList<ModelRecommendApp>();
					ModelRecommendApp app = null;
					while (cur.moveToNext())
					{
						app = new ModelRecommendApp();
						app.setTitle(cur.getString(cur.getColumnIndex(FIELD_PIC_TITLE)));
						app.setId(cur.getInt(cur.getColumnIndex(FIELD_PIC_ID)));
						String fileName = cur.getString(cur.getColumnIndex(FIELD_PIC_FILE_NAME));
						app.setImage(fileName);
						result.add(app);
					}
		        }
		}  
		finally
		{
			if(cur!=null)
			{
				cur.close();
			}
			
			db.close();
		}
		return result;
	}
	
	/**
	 * Maps evaluation pictures to ModelEvaluation, including the link as the url. With no ORDER
	 * BY, rows come back in whatever order SQLite returns them, and the method gives null when
	 * there are none.
	 */
	public List<ModelEvaluation> getHomeEvaluationList(){
		List<ModelEvaluation> result = null;
		String sql="select * from " + TABLE_HOME_PIC + " where " + FIELD_PIC_TYPE + "=" + HOME_PIC_TYPE_EVALUATION;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cur = db.rawQuery(sql, null);
		try
		{
			if (cur != null && cur.getCount() > 0)
			{
				result = new ArrayList<ModelEvaluation>();
					ModelEvaluation eva = null;
					while (cur.moveToNext())
					{
						eva = new ModelEvaluation();
						eva.setTitle(cur.getString(cur.getColumnIndex(FIELD_PIC_TITLE)));
						eva.setUrl(cur.getString(cur.getColumnIndex(FIELD_PIC_LINK)));
						
						eva.setId(cur.getInt(cur.getColumnIndex(FIELD_PIC_ID)));
						
						String fileName = cur.getString(cur.getColumnIndex(FIELD_PIC_FILE_NAME));
						eva.setImage(fileName);
						
						result.add(eva);
					}
		        }
		}  
		finally
		{
			if(cur!=null)
			{
				cur.close();
			}
			
			db.close();
		}
		return result;
	}
	
	/**
	 * Leaves F_ID out, so an insert lets AUTOINCREMENT pick the key and an update keeps the
	 * existing one. The uploaded flag is stored as one of two Constant integers rather than as a
	 * boolean.
	 */
	private ContentValues getRecordValues(ModelTestRecord record){
		ContentValues values = new ContentValues();
		values.put(FIELD_RECORD_TYPE, record.getTestType());
		values.put(FIELD_RECORD_ITEM_NAME, record.getItemName());
		values.put(FIELD_RECORD_RESULT, record.getTestResult());
		values.put(FIELD_RECORD_TIME, record.getTestTime());
		values.put(FIELD_RECORD_UPLOADED, record.isUploaded() ? Constant.TEST_UPLOADED : Constant.TEST_NOT_UPLOADED);
		return values;
	}
	
	public void addRecord(ModelTestRecord record){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing; that
		// result is dropped here.
		db.insert(TABLE_TEST_RECORD, null, getRecordValues(record));
		db.close();
	}
	
	/**
	 * Rewrites the row whose F_ID is the record's id.
	 */
	public void updateRecord(ModelTestRecord record){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// The id is bound as a string argument. When no row has that id, nothing is changed and no
		// row is added.
		db.update(TABLE_TEST_RECORD, getRecordValues(record), FIELD_RECORD_ID + "=?", new String[]{String.valueOf(record.getId())});
		db.close();
	}
	
	/**
	 * In insertion order. Returns null when no record has this type.
	 */
	public List<ModelTestRecord> getRecordListByType(int testType){
		return getRecordList(FIELD_RECORD_TYPE + "=?", new String[]{String.valueOf(testType)});
	}
	
	/**
	 * The records of one test run, which share the same time. Returns null when there are none.
	 */
	public List<ModelTestRecord> getRecordListByTypeAndTime(int testType, String testTime){
		return getRecordList(FIELD_RECORD_TYPE + "=? and " + FIELD_RECORD_TIME + "=?", new String[]{String.valueOf(testType), testTime});
	}
	
	/**
	 * Shared reader for the two public record queries. Passing null columns selects every column,
	 * and ordering by F_ID gives insertion order. With the type query, for example, records
	 * inserted as ids 4, 9 and 12 come back in that order.
	 */
	private List<ModelTestRecord> getRecordList(String selection, String[] selectionArgs){
		List<ModelTestRecord> result = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor cur = db.query(TABLE_TEST_RECORD, null, selection, selectionArgs, null, null, FIELD_RECORD_ID);
		try
		{
			if (cur != null && cur.getCount() > 0)
			{
				result = new ArrayList<ModelTestRecord>();
					ModelTestRecord record = null;
					while (cur.moveToNext())
					{
						record = new ModelTestRecord();
						record.setId(cur.getInt(cur.getColumnIndex(FIELD_RECORD_ID)));
						record.setTestType(cur.getInt(cur.getColumnIndex(FIELD_RECORD_TYPE)));
						record.setItemName(cur.getString(cur.getColumnIndex(FIELD_RECORD_ITEM_NAME)));
						record.setTestResult(cur.getString(cur.getColumnIndex(FIELD_RECORD_RESULT)));
						record.setTestTime(cur.getString(cur.getColumnIndex(FIELD_RECORD_TIME)));
						// Any stored value other than Constant.TEST_UPLOADED reads back as not
						// uploaded.
						record.setUploaded(cur.getInt(cur.getColumnIndex(FIELD_RECORD_UPLOADED)) == Constant.TEST_UPLOADED);
						
						result.add(record);
					}
		        }
		}  
		finally
		{
			if(cur!=null)
			{
				cur.close();
			}
			
			db.close();
		}
		return result;
	}
	
	/**
	 * The distinct times of the software test runs, newest first ("yyyy-MM-dd HH:mm:ss" sorts as
	 * text). Returns null when there are none.
	 */
	public String[] getSoftwareTestTimes(){
		String[] result = null;
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// The leading true asks for DISTINCT, so a run that stored ten records with one time still
		// yields a single entry.
		Cursor cur = db.query(true, TABLE_TEST_RECORD, new String[]{FIELD_RECORD_TIME}, FIELD_RECORD_TYPE + "=?",
				new String[]{String.valueOf(Constant.TEST_TYPE_SOFTWARE)}, null, null, FIELD_RECORD_TIME + " desc", null);
		try
		{
			if (cur != null && cur.getCount() > 0)
			{
				// The array is sized from the cursor's count, and getPosition runs from 0 to count
				// minus 1 while iterating, so each slot is filled exactly once.
				result = new String[cur.getCount()];
				while (cur.moveToNext())
				{
					result[cur.getPosition()] = cur.getString(0);
				}
			}
		}
		finally
		{
			if(cur!=null)
			{
				cur.close();
			}
			
			db.close();
		}
		return result;
	}
	
	// doubles single quotes for use inside a SQL string literal; null becomes empty
	private String escape(String input){
		if (input!=null) {
			  StringBuffer filtered = new StringBuffer();

			  for(int i=0; i<input.length(); i++){
			    char c = input.charAt(i);
			    // Each quote is written twice; for example it's becomes it''s, which SQLite reads
			    // back as it's inside a quoted literal.
			    if(c=='\'')
			      filtered.append('\'');
			    filtered.append(c);
			  }
			  return filtered.toString();
			}
		return "";
	}
	
	/**
	 * Opens LeService.db at DATABASE_VERSION, building the full schema in a fresh file and
	 * migrating older files on upgrade.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// T_AD is created here without F_DES, which the constructor adds afterward.
			String sqlForAd = "CREATE TABLE " + TABLE_AD + " ("
			+ FIELD_AD_ID + " INTEGER, " 
			+ FIELD_AD_TITLE + " NVARCHAR(50), "
			+ FIELD_AD_TYPE + " CHAR(1), "
			+ FIELD_AD_URL + " NVARCHAR(100), "
			+ FIELD_AD_IMAGE + " NVARCHAR(50), "
			+ FIELD_EXPIRE_TIME + " NVARCHAR(50), "
			+ FIELD_AD_CONTENT + " VARCHAR(50)"
			+ ");";
			
			String sqlForOneKeyTest = "CREATE TABLE " + TABLE_ONE_KEY_TEST + " ("
			+ FIELD_TEST_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ FIELD_TEST_TIME + " NVARCHAR(50), "
			+ FIELD_TEST_MODEL + " NVARCHAR(50), "
			+ FIELD_TEST_IMEI + " NVARCHAR(50), "
			+ FIELD_TEST_FW_VERSION + " NVARCHAR(100), "
			+ FIELD_TEST_NUMBER +" INTEGER, "
			+ FIELD_TEST_REMARK +" NVARCHAR(100)"
			+ ");";
			
			String sqlForOneKeyTestItem = "CREATE TABLE " + TABLE_ONE_KEY_TEST_ITEM + " ("
			+ FIELD_TEST_ITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ FIELD_TEST_ID_FOR_ITEM + " INTEGER, "
			+ FIELD_TEST_ICON_ID + " INTEGER, "
			+ FIELD_TEST_ITEM_NAME + " NVARCHAR(50), "
			+ FIELD_TEST_ITEM_RESULT + " NVARCHAR(50), "
			+ FIELD_TEST_ITEM_REMARK + " NVARCHAR(100)"
			+ ");";
			
			String sqlForLM = "CREATE TABLE "+TABLE_LM+" ("
			+FIELD_LM_ID+" INTEGER, "
			+FIELD_LM_IMAGE+" NVARCHAR(50), "
			+FIELD_LM_GREETING+" NVARCHAR(50), "
			+FIELD_LM_START+" NVARCHAR(50), "
			+FIELD_LM_EXPIRE+" NVARCHAR(50)"
			+");";
			
			String sqlForHomePic = "CREATE TABLE " + TABLE_HOME_PIC + " ("
			+ FIELD_PIC_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ FIELD_PIC_TYPE + " INTEGER, "
			+ FIELD_PIC_LINK + " NVARCHAR(500), "
			+ FIELD_PIC_FILE_NAME + " NVARCHAR(50), "
			+ FIELD_PIC_TITLE + " NVARCHAR(50)"
			+ ");";
			
			db.execSQL(sqlForAd);
			
			db.execSQL(sqlForOneKeyTest);
			db.execSQL(sqlForOneKeyTestItem);
			
			db.execSQL(sqlForHomePic);
			
			db.execSQL(sqlForLM);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Only a version 2 database gets the two test tables; a version 1 database reaches the
			// later steps without them.
			if(oldVersion == 2){
				try{
					StringBuffer sqlForOneKeyTest = new StringBuffer();
					sqlForOneKeyTest.append("CREATE TABLE ").append(TABLE_ONE_KEY_TEST).append(" (")
					.append(FIELD_TEST_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
					.append(FIELD_TEST_TIME).append(" NVARCHAR(50), ")
					.append(FIELD_TEST_MODEL).append(" NVARCHAR(50), ")
					.append(FIELD_TEST_IMEI).append(" NVARCHAR(50), ")
					.append(FIELD_TEST_FW_VERSION).append(" NVARCHAR(100), ")
					.append(FIELD_TEST_NUMBER).append(" INTEGER, ")
					.append(FIELD_TEST_REMARK).append(" NVARCHAR(100)")
					.append(");");
					
					StringBuffer sqlForOneKeyTestItem = new StringBuffer();
					sqlForOneKeyTestItem.append("CREATE TABLE ").append(TABLE_ONE_KEY_TEST_ITEM).append(" (")
					.append(FIELD_TEST_ITEM_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
					.append(FIELD_TEST_ID_FOR_ITEM).append(" INTEGER, ")
					.append(FIELD_TEST_ICON_ID).append(" INTEGER, ")
					.append(FIELD_TEST_ITEM_NAME).append(" NVARCHAR(50), ")
					.append(FIELD_TEST_ITEM_RESULT).append(" NVARCHAR(50), ")
					.append(FIELD_TEST_ITEM_REMARK).append(" NVARCHAR(100)")
					.append(");");
					
					db.execSQL(sqlForOneKeyTest.toString());
					db.execSQL(sqlForOneKeyTestItem.toString());
				} catch (Exception e) {
					 e.printStackTrace();
				}
			}
			 // Below version 4 the ad table is dropped and rebuilt, so any stored ads are lost.
			 // The drop sits in its own try, so a missing T_AD does not stop the CREATE that
			 // follows.
			 if(oldVersion < 4) {
				 try
					{
					 db.execSQL("DROP TABLE T_AD;"); 
					} catch (Exception e)
					{
						e.printStackTrace(); 
					}
			StringBuffer sqlForAd = new StringBuffer();
			
			sqlForAd.append("CREATE TABLE ").append(TABLE_AD).append(" (")
			.append(FIELD_AD_ID).append(" INTEGER, ") 
			.append(FIELD_AD_TITLE).append(" NVARCHAR(50), ")
			.append(FIELD_AD_TYPE).append(" CHAR(1), ")
			.append(FIELD_AD_URL).append(" NVARCHAR(100), ")
			.append(FIELD_AD_IMAGE).append(" NVARCHAR(50), " )
			.append(FIELD_EXPIRE_TIME).append(" NVARCHAR(50), ")
			.append(FIELD_AD_CONTENT).append(" VARCHAR(50)" )
			.append(");");
			
			db.execSQL(sqlForAd.toString());
			 }
			 
			// Runs for every old version, without IF NOT EXISTS. Traced through the code: from
			// version 2 it adds the test tables, rebuilds T_AD and adds T_HOME_PIC; from version 3
			// only the last two steps run; from version 4 only T_HOME_PIC is created. newVersion
			// is never read.
			StringBuffer sqlForHomePic = new StringBuffer();
			sqlForHomePic.append("CREATE TABLE ").append(TABLE_HOME_PIC).append(" (")
			.append(FIELD_PIC_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append(FIELD_PIC_TYPE).append(" INTEGER, ")
			.append(FIELD_PIC_LINK).append(" NVARCHAR(500), ")
			.append(FIELD_PIC_FILE_NAME).append(" NVARCHAR(50), ")
			.append(FIELD_PIC_TITLE).append(" NVARCHAR(50)")
			.append(");");
			
			db.execSQL(sqlForHomePic.toString());
			

		}
	}
}
