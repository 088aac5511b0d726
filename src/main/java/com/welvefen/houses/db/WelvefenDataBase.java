/*
 * Caches house records and their comments locally in SQLite through an inner SQLiteOpenHelper.
 * That helper creates both tables when the database file is new and drops and recreates them when
 * VER rises. Each query that returns a Cursor leaves closing it to the caller. Selections are
 * built by concatenating an int id into the where clause. Houses can be found or deleted either by
 * the local autoincrement _id or by the housesId that comes with a HouseInfo, and comments link to
 * a house only through a matching housesId value. Inserts copy model objects into ContentValues,
 * skipping any null part, and a house image is stored as a PNG blob.
 */
package com.welvefen.houses.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import com.welvefen.houses.info.CommentInfo;
import com.welvefen.houses.info.CommentPriceInfo;
import com.welvefen.houses.info.HouseInfo;
import com.welvefen.houses.info.UserInfo;

import java.io.ByteArrayOutputStream;

/**
 * Local cache in welvefen.db with two tables, houses and comments. openDataBase must be called
 * before any query, insert or delete, because sqliteDatabase stays null until then; closeDataBase
 * ends use.
 */
public class WelvefenDataBase {
	private static final String DATABASE_NAME = "welvefen.db";
	/**
	 * Raising this makes onUpgrade drop both tables, so every cached house and comment is lost on
	 * the next open.
	 */
	private static final int VER = 3;
	private Context context;

	private static final String HOUSES_TABLE = "houses";
	// 房屋表中列的名称
	private static final String ID = "_id";
	private static final String HOUSES_ID = "housesId";
	private static final String HOUSES_IMAGE = "houseImage";
	private static final String HOUSES_ICON = "houseIcon";
	private static final String HOUSES_NAME = "houseName";
	private static final String HOUSES_ADDRESS = "houseAddress";
	private static final String HOUSES_DETAIL = "houseDetail";
	private static final String HOUSES_DECORATION = "decoration";
	private static final String HOUSES_COMMUNICATION = "communication";
	private static final String HOUSES_SUPPORTING = "supporting";
	private static final String HOUSES_COMPANY = "housecompanies";
	private static final String HOUSES_LOCATION = "houseLocation";
	private static final String HOUSES_DATE = "houseDate";
	private static final String HOUSES_PRICE = "housePrice";
	private static final String HOUSES_SHOPPING = "shopping";
	private static final String HOUSES_BUILDING_TYPE = "buildingtype";
	private static final String HOUSES_LATITUDE = "houseLatitude";
	private static final String HOUSES_LONGITUDE = "houseLongitude";
	private static final String HOUSES_STATE = "houseState";
	private static final String HOUSES_UPDATE = "housesUpdate";
	private static final String HOUSES_DEVELOPER = "housesDevelopers";
	private static final String HOUSES_TYPE = "housesType";
	private static final String HOUSES_PHONE = "housesPhone";
	private static final String HOUSES_EMAIL = "housesEmail";
	private static final String HOUSES_STAR="houseStar";
	private static final String PRICE_AVERAGE="priceaverage";
	private static final String HOUSES_COUNTE="houseCounte";
	// 建立房屋表的语句
	private static final String CREATE_HOUSESTABLE = "create table houses"
			+ " (_id integer primary key autoincrement,"
			+ "housesId integer not null,"
			+ "houseIcon text,"
			+ "houseImage blob,"
			+ "houseName text,"
			+ "houseAddress text,"
			+ "houseDetail text,"// 房子简介
			+ "decoration text,"// 装修信息
			+ "communication text,"// 周边交通
			+ "supporting text,"// 周边配套
			+ "housecompanies text,"// 物业公司
			+ "houseLocation text,"// 所在地
			+ "houseDate text,"// 建筑年代
			+ "housePrice text,"// 参考价格
			+ "shopping text,"// 购物中心
			+ "buildingtype text,"// 建筑类型
			+ "houseLatitude text,"// 中心点纬度
			+ "houseLongitude text,"// 中心点经度
			+ "houseState text,"// 房屋状态
			+ "housesUpdate text,"// 最后更新时间
			+ "housesDevelopers text,"// 开发商信息
			+ "housesType text,"
			+ "housesPhone text,"
			+ "houseStar text,"
			+ "houseCounte text,"
			+ "housesEmail text,"
			+ "priceaverage text)";
	
	// 评论表中列的名称:主键ID(数字递增)，houses表的houes的主键（外键）、评论数据
	private static final String USER_ID = "userId";
	private static final String CONTENT = "content";
	private static final String ATTENTION = "attention";
	private static final String COMMENT_TABLE = "comments";
	private static final String USER_NAME="userName";
	/**
	 * In the comments table userId is declared not null, so an insert without it fails.
	 */
	private static final String COMMENTDATE="commentDate";
	
	// 建立评论表的语句
	private static final String CREATE_COMMENTTABLE = "create table comments"
			+ " (_id integer primary key autoincrement,"
			+ "housesId integer foreigh key,"
			+ "userId integer not null,"
			+ "userName text,"
			+ "attention text,"
			+ "content text,"
			+ "commentDate text"
			+ ")";
	private SQLiteDatabase sqliteDatabase;// 声明操作数据库的对象
	private HouseHelper houseHelper;// 连接管理数据库对象

	public WelvefenDataBase(Context context) {
		this.context = context;
		houseHelper = new HouseHelper(context);
	}

	/**
	 * getWritableDatabase creates or upgrades the file through HouseHelper on first use. Returning
	 * this lets a caller chain opening with a query.
	 */
	public WelvefenDataBase openDataBase() {// 打开数据库
		sqliteDatabase = houseHelper.getWritableDatabase();
		return this;
	}

	public void closeDataBase() {// 关闭数据库
		// The field still refers to the closed instance afterwards, so openDataBase must be called
		// again before further use.
		sqliteDatabase.close();
	}

	// 查询所有房屋信息方法
	public Cursor queryHousesAll() {
		// Cursor positions follow this projection, not the table layout: housesId is 0, houseImage
		// 2, houseStar 22, housesEmail 23, priceaverage 24 and houseCounte 25. _id is not
		// included.
		Cursor c = sqliteDatabase.query(HOUSES_TABLE, new String[] {
				HOUSES_ID, HOUSES_ICON, HOUSES_IMAGE, HOUSES_NAME,
				HOUSES_ADDRESS, HOUSES_DETAIL, HOUSES_DECORATION,
				HOUSES_COMMUNICATION, HOUSES_SUPPORTING, HOUSES_COMPANY,
				HOUSES_LOCATION, HOUSES_DATE, HOUSES_PRICE, HOUSES_SHOPPING,
				HOUSES_BUILDING_TYPE, HOUSES_LATITUDE, HOUSES_LONGITUDE,
				HOUSES_STATE, HOUSES_UPDATE, HOUSES_DEVELOPER, HOUSES_TYPE,
				HOUSES_PHONE,HOUSES_STAR,HOUSES_EMAIL,PRICE_AVERAGE,HOUSES_COUNTE}, null, null, null,
				null, null);
		return c;

	}

	// 查询所有评论信息方法
	public Cursor queryCommentAll() {
		// Comment cursor positions are housesId 0, userId 1, userName 2, attention 3, content 4
		// and commentDate 5; _id is not returned.
		Cursor c = sqliteDatabase.query(COMMENT_TABLE, new String[] {
				HOUSES_ID, USER_ID,USER_NAME,ATTENTION,CONTENT ,COMMENTDATE}, null,
				null, null, null, null);
		return c;
	}

	// 通过id查询房屋
	public Cursor queryHousesById(int id) {
		// Matches the local _id, not housesId; for example, id 5 gives the selection "_id=5".
		Cursor c = sqliteDatabase.query(HOUSES_TABLE, new String[] {
				HOUSES_ID, HOUSES_ICON, HOUSES_IMAGE, HOUSES_NAME,
				HOUSES_ADDRESS, HOUSES_DETAIL, HOUSES_DECORATION,
				HOUSES_COMMUNICATION, HOUSES_SUPPORTING, HOUSES_COMPANY,
				HOUSES_LOCATION, HOUSES_DATE, HOUSES_PRICE, HOUSES_SHOPPING,
				HOUSES_BUILDING_TYPE, HOUSES_LATITUDE, HOUSES_LONGITUDE,
				HOUSES_STATE, HOUSES_UPDATE, HOUSES_DEVELOPER, HOUSES_TYPE,
				HOUSES_PHONE ,HOUSES_STAR,HOUSES_EMAIL,PRICE_AVERAGE,HOUSES_COUNTE}, ID + "=" + id, null,
				null, null, null);
		return c;
	}

	// 通过id查询评论
	public Cursor queryCommentById(int id) {
		Cursor c = sqliteDatabase.query(COMMENT_TABLE, new String[] {
				HOUSES_ID, USER_ID,USER_NAME,ATTENTION,CONTENT ,COMMENTDATE}, ID + "="
				+ id, null, null, null, null);
		return c;
	}

	// 通过housesId查询房屋
	public Cursor queryHousesByHousesId(int housesId) {
		// Matches the house's own id. Since housesId is not unique, the cursor can hold several
		// rows.
		Cursor c = sqliteDatabase.query(HOUSES_TABLE, new String[] {
				HOUSES_ID, HOUSES_ICON, HOUSES_IMAGE, HOUSES_NAME,
				HOUSES_ADDRESS, HOUSES_DETAIL, HOUSES_DECORATION,
				HOUSES_COMMUNICATION, HOUSES_SUPPORTING, HOUSES_COMPANY,
				HOUSES_LOCATION, HOUSES_DATE, HOUSES_PRICE, HOUSES_SHOPPING,
				HOUSES_BUILDING_TYPE, HOUSES_LATITUDE, HOUSES_LONGITUDE,
				HOUSES_STATE, HOUSES_UPDATE, HOUSES_DEVELOPER, HOUSES_TYPE,
				HOUSES_PHONE,HOUSES_STAR ,HOUSES_EMAIL,PRICE_AVERAGE,HOUSES_COUNTE}, HOUSES_ID + "=" + housesId,
				null, null, null, null);
		return c;
	}

	// 通过housesId查询评论
	public Cursor queryCommentByHousesId(int housesId) {
		Cursor c = sqliteDatabase.query(COMMENT_TABLE, new String[] {
				HOUSES_ID, USER_ID,USER_NAME,ATTENTION,CONTENT,COMMENTDATE }, HOUSES_ID
				+ "=" + housesId, null, null, null, null);
		return c;
	}
	
	// 判断该房屋是否已存入数据库，存在返回1，否则返回0
	public long queryByHousesId(int housesId) {

		// A null projection fetches every column only to count rows. Any positive count returns 1,
		// so three duplicate rows still give 1.
		Cursor c1 = sqliteDatabase.query(HOUSES_TABLE, null, HOUSES_ID + "=" + housesId,
				null, null, null, null);
		int t = c1.getCount();
		c1.close();
		System.out.println("t="+t);
		if (t > 0) {
			return 1;
		} else {
			return 0;
		}

	}

	// 添加房屋表的方法
	public long insertHousesData(HouseInfo houseInfo,CommentPriceInfo commentPriceInfo,Bitmap houseImage) {
		// Keys are added only for non-null inputs, and missing columns are stored as null. With
		// houseInfo null, housesId is absent, its not-null constraint fails, and insert returns
		// -1.
		ContentValues initialValues = new ContentValues();
		if (houseInfo != null) {
			initialValues.put(HOUSES_ID, houseInfo.getHouseId());
			initialValues.put(HOUSES_ICON, houseInfo.getHouseIcon());
			initialValues.put(HOUSES_NAME, houseInfo.getHouseName());
			initialValues.put(HOUSES_ADDRESS, houseInfo.getHouseAddress());
			initialValues.put(HOUSES_DETAIL, houseInfo.getHouseDetail());
			initialValues.put(HOUSES_DECORATION, houseInfo.getDecoration());
			initialValues.put(HOUSES_COMMUNICATION,
					houseInfo.getCommunication());
			initialValues.put(HOUSES_SUPPORTING, houseInfo.getSupporting());
			initialValues.put(HOUSES_COMPANY,
					houseInfo.getPropertycompanies());
			Log.e("propertycompanies", "" + houseInfo.getPropertycompanies());
			initialValues.put(HOUSES_LOCATION, houseInfo.getHouseLocation());
			initialValues.put(HOUSES_DATE, houseInfo.getPayDate());
			initialValues.put(HOUSES_PRICE, houseInfo.getPrice());
			initialValues.put(HOUSES_SHOPPING, houseInfo.getShopping());
			initialValues.put(HOUSES_BUILDING_TYPE, houseInfo.getBuildingType());
			initialValues.put(HOUSES_LATITUDE, houseInfo.getLatitude());
			initialValues.put(HOUSES_LONGITUDE, houseInfo.getLongitude());
			initialValues.put(HOUSES_STATE, houseInfo.getState());
			initialValues.put(HOUSES_UPDATE, houseInfo.getUpdate());
			initialValues.put(HOUSES_DEVELOPER, houseInfo.getDeveloperInfo());
			initialValues.put(HOUSES_TYPE, houseInfo.getHouseType());
			initialValues.put(HOUSES_PHONE, houseInfo.getPhone());
			initialValues.put(HOUSES_EMAIL, houseInfo.getEmail());
			initialValues.put(HOUSES_STAR, houseInfo.getIconstar());
			initialValues.put(HOUSES_COUNTE, houseInfo.getHouseCount());
			
		}
		if (houseImage != null) {
			 ByteArrayOutputStream bos=new ByteArrayOutputStream();
			 // PNG is lossless, so the quality value 100 has no effect. The compress result is
			 // only logged, and the stream's bytes are stored whatever it returned.
			 boolean isCompressed= houseImage.compress(Bitmap.CompressFormat.PNG, 100, bos);
				initialValues.put(HOUSES_IMAGE, bos.toByteArray());
				
				Log.e("DataBase1", isCompressed+"");
				
				Log.e("DataBase", bos.toByteArray().toString());
		}
		if(commentPriceInfo!=null){
			// The average price comes from a separate object, so a house can be saved without it.
			initialValues.put(PRICE_AVERAGE, commentPriceInfo.getPriceaverage());
		}
		
		return sqliteDatabase.insert(HOUSES_TABLE, null, initialValues);
	}

	// 添加评论表的方法
	public long insertCommentData(HouseInfo houseInfo,CommentInfo commentInfo) {
		ContentValues initialValues = new ContentValues();
		UserInfo user=null;
		// 判断houseInfo是否为空
		if (houseInfo != null) {
			// The user is read from commentInfo only when houseInfo is non-null. Without a house,
			// no userName, housesId or userId is stored, and the not-null userId makes the insert
			// return -1.
			user= commentInfo.getUser();
			initialValues.put(HOUSES_ID, houseInfo.getHouseId());
			// The userId column receives the value of commentInfo.getCommentId().
			initialValues.put(USER_ID, commentInfo.getCommentId());
		}
		if(user!=null){
			initialValues.put(USER_NAME,user.getUserName());
		}
		if (commentInfo != null) {
			initialValues.put(ATTENTION, commentInfo.getAttention());
			initialValues.put(CONTENT,commentInfo.getContent());
			initialValues.put(COMMENTDATE, commentInfo.getCommentdate());
		}
		return sqliteDatabase.insert(COMMENT_TABLE, null, initialValues);
	}
	
	// 删除房屋根据房屋id
	public int deleteHousesById(int id) {
		// Returns how many rows were removed, which is 0 when no _id matches.
		return sqliteDatabase.delete(HOUSES_TABLE, ID + "=" + id, null);
	}

	// 删除评论根据评论id
	public int deleteCommentById(int id) {
		return sqliteDatabase.delete(COMMENT_TABLE, ID + "=" + id, null);
	}

	// 根据housesId删除房屋
	public int deleteHousesByHousesId(int housesId) {
		return sqliteDatabase.delete(HOUSES_TABLE, HOUSES_ID + "=" + housesId,
				null);
	}

	// 根据housesId删除评论
	public int deleteCommentByHousesId(int housesId) {
		// The schema declares no cascade between the tables, so deleting a house by housesId
		// leaves its comments until this is called too.
		return sqliteDatabase.delete(COMMENT_TABLE, HOUSES_ID + "=" + housesId,
				null);
	}

	// 创建和升级数据库的帮助类
	class HouseHelper extends SQLiteOpenHelper {

		public HouseHelper(Context context) {
			// A null factory gives default cursors. VER decides on first open whether onCreate or
			// onUpgrade runs.
			super(context, DATABASE_NAME, null, VER);
		}

		// 创建表的方法，只有在数据库不存在的情况下才调用此方法
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_HOUSESTABLE);// 执行建表的语句
			db.execSQL(CREATE_COMMENTTABLE);
		}

		// 更新表
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Both tables are dropped whatever oldVersion is, then rebuilt empty by onCreate.
			db.execSQL("DROP TABLE IF EXISTS houses");// 删除表
			db.execSQL("DROP TABLE IF EXISTS comments");
			onCreate(db);
		}
	}

}
