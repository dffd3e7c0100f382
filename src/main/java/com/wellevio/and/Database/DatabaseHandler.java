/*
 * Keeps the app's local SQLite cache of chatrooms, notifications, bursts, one-to-one messages,
 * chatroom messages, room members and IM users, with one table per kind and all column names held
 * in the string constants below. SQLiteOpenHelper opens the file lazily on the first
 * getWritableDatabase call, running onCreate for a new file or onUpgrade when the stored version
 * is lower than db_version. Most public methods are synchronized on the handler, and the nested
 * calls, such as insertNotifications calling insertNotificationsDtl,
 * getNotificationDtlNewUserMsgTitleByHdrId and getChatroomNameById, rely on Java monitors being
 * reentrant. Most inserts first SELECT for an existing row on a chosen key and insert only when
 * none is found, so duplicate rules live in those methods rather than in the schema. Read methods
 * map cursor rows onto model objects and usually return an empty list when nothing matches and
 * null when an exception is caught.
 */
package com.wellevio.and.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.wellevio.and.Logs.MyLog;
import com.wellevio.and.Models.BurstsModel;
import com.wellevio.and.Models.Chatroom;
import com.wellevio.and.Models.ChatroomChatMessage;
import com.wellevio.and.Models.ChatroomUsersModel;
import com.wellevio.and.Models.NotificationModel;
import com.wellevio.and.Models.OnlinelIstModel;
import com.wellevio.and.Models.SingleChatMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One helper instance owns one connection to the database file. Because the methods synchronize on
 * this instance, calls made through separate instances are not ordered by those locks.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * The file name given to SQLiteOpenHelper. Changing it makes the next open use a different,
	 * empty file, which goes through onCreate rather than onUpgrade.
	 */
	public static final String db_name = "bydegree_db";
	/**
	 * Table names are public so that other classes can name the same tables. onCreate, onUpgrade,
	 * clearTables and every query build their SQL by concatenating these constants.
	 */
	public static final String table_single_message = "single_message";
	public static final String table_chatroom_message = "chatroom_message";
	public static final String table_im_list = "im_list";
	public static final String table_chatroom_users = "chatroom_users";
	public static final String table_chat_online_users = "chat_online_users";
	public static final String table_bursts_list = "bursts_list";
	public static final String table_notification_list = "notification_list";
	public static final String table_notification_list_dtl = "notification_list_dtl";
	public static final String table_chatrooms_list = "chatrooms_list";

	/**
	 * Single Message
	 */
	private static final String localPath = "localPath";
	/**
	 * The lowercase userloggedfrom, userstatus and usermessage columns belong to im_list, while
	 * the camel-case userLoggedFrom, userStatus and userMessage below belong to chat_online_users.
	 * SQLite compares identifiers without regard to case, so the two spellings could not both be
	 * used as separate columns in one table.
	 */
	private static final String userloggedfrom = "userloggedfrom";
	private static final String userstatus = "userstatus";
	private static final String usermessage = "usermessage";
	private static final String username = "username";
	private static final String userimage = "userimage";
	private static final String userMessage = "userMessage";
	private static final String self = "self";
	/**
	 * The Java constants from and to hold the column names fromuser and touser. The message
	 * queries also wrap these names in backticks.
	 */
	private static final String from = "fromuser";
	private static final String to = "touser";
	private static final String message = "message";
	private static final String time = "time";
	private static final String id = "id";

	/**
	 * In single_message this column is declared INTEGER NOT NULL UNIQUE, and in chatroom_message
	 * INTEGER NOT NULL without UNIQUE. The message inserts and updates look rows up by it.
	 */
	private static final String messageid = "messageid";

	private static final String title = "title";
	private static final String type = "type";
	private static final String thumbnail = "Thumbnail";
	/**
	 * Stored as INTEGER in the notification, burst and message tables. The unread queries test
	 * isRead = 0, so a row whose isRead is NULL never counts as unread.
	 */
	private static final String isRead = "isRead";
	private static final String tickstate = "tickstate";
	/**
	 * The Java name isDownloaded maps to the column name download.
	 */
	private static final String isDownloaded = "download";
	/**
	 * Declared TEXT in chatrooms_list and chatroom_users but INTEGER in chatroom_message. Queries
	 * that compare it with an unquoted number therefore depend on SQLite's affinity rules in the
	 * first two tables.
	 */
	private static final String chatroomid = "chatroomId";
	private static final String messagetype = "messagetype";

	/**
	 * Notification
	 */

	private static final String notification_code = "notification_code";
	private static final String notification_cat_code = "notification_cat_code";
	private static final String notification_datetime = "notification_datetime";
	private static final String notification_type = "notification_type";
	private static final String notification_data_id = "notification_data_id";
	private static final String notification_data_name = "notification_data_name";
	/**
	 * Holds the id of the notification_list header row that a notification_list_dtl row belongs
	 * to. insertNotificationsDtl writes it, and getNotificationDtlNewUserMsgTitleByHdrId filters
	 * on it.
	 */
	private static final String notification_HdrId = "notification_HdrId";

	/**
	 * im
	 */

	private static final String timestamp = "timestamp";
	private static final String userType = "userType";
	private static final String userLoggedFrom = "userLoggedFrom";
	private static final String userStatus = "userStatus";
	/**
	 * Stored as TEXT. getImUsersByLatestChats lists only rows whose value is the text '1'.
	 */
	private static final String isChat = "isChat";
	private static final String unReadMsg = "unReadMsg";

	/**
	 * bursts
	 */


	private static final String text = "text";
	private static final String burstSno = "burstSno";
	private static final String burstName = "burstName";
	private static final String burstId = "burstId";
	private static final String burstDateTime = "burstDateTime";
	private static final String burstChildDateTime = "burstChildDateTime";
	private static final String burstLink = "burstLink";
	private static final String burstChildId = "burstChildId";
	private static final String burstChildStatus = "burstChildStatus";
	private static final String burstChildName = "burstChildName";
	private static final String profileImage = "profileImage";
	private static final String burstType = "burstType";
	private static final String burstPreviewImage = "burstPreviewImage";
	private static final String dataName = "dataName";
	/**
	 * Stored as TEXT in bursts_list. insertBursts writes a Java boolean, which the Android binding
	 * turns into 1 or 0, and the TEXT column keeps it as '1' or '0'. getBursts treats rows with
	 * isRow = 0 as burst headers, and getBurstsVideos selects rows with '1'.
	 */
	private static final String isRow = "isRow";
	private static final String courseId = "courseId";
	private static final String viewStatus = "viewStatus";
	private static final String lastPlayTime = "lastPlayTime";
	private static final String avatar = "avatar";
	private static final String isLike = "isLike";
	private static final String totalLikes = "totalLikes";

	private static final String courseName = "courseName";
	private static final String facultyIds = "facultyIds";
	private static final String userid = "userid";
	private static final String chatroomName = "chatroomName";



	private static final String channel = "channel";

	private static final String imageUrl = "imageUrl";
	private static final String password = "password";
	private static final String subject = "subject";
	/**
	 * Stored as TEXT. getRoomPostsByCourseId keeps only rows whose value is exactly '0', so rows
	 * where it is NULL are excluded.
	 */
	private static final String isParent = "isParent";
	private static final String parentId = "parentId";



	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the new number as its third
	 * argument. The branches there compare it and the old version with their own version.
	 */
	private static final int db_version = 7;

	/**
	 * The null CursorFactory makes queries return the default cursor type. Nothing is opened here:
	 * the first getWritableDatabase call opens the file and, when needed, runs onCreate or
	 * onUpgrade.
	 */
	public DatabaseHandler(Context context) {
		super(context, db_name, null, db_version);
	}

	/**
	 * Removes every row from all nine tables but keeps their schemas. Because each id column is
	 * AUTOINCREMENT, SQLite keeps its counters in sqlite_sequence, so rows inserted afterwards
	 * continue numbering from the old highest id rather than restarting at 1.
	 */
	public void clearTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(table_im_list, null, null);
		db.delete(table_single_message, null, null);
		db.delete(table_chatroom_message, null, null);
		db.delete(table_chatroom_users, null, null);
		db.delete(table_chat_online_users, null, null);
		db.delete(table_bursts_list, null, null);
		db.delete(table_notification_list, null, null);
		db.delete(table_chatrooms_list, null, null);

		db.delete(table_notification_list_dtl, null, null);
	}


	/**
	 * SQLiteOpenHelper calls this only when the database file has no version yet. It must
	 * therefore create every column that onUpgrade adds, because a fresh install never runs
	 * onUpgrade. IF NOT EXISTS keeps each statement harmless if a table is already present.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/**
		 * chatrooms
		 */
		String cteate_chatrooms_list = "create table IF NOT EXISTS " + table_chatrooms_list + "  ("
				+ id + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "`" + courseId + "`" + " TEXT " + ", " + "`"
				+ courseName + "`" + " TEXT " + ", " + "`" + password + "`" + " TEXT " + ", " + "`"
				+ imageUrl + "`" + " TEXT " + ", " + "`" + subject + "`" + " TEXT " + ", " + "`"
				+ isParent + "`" + " TEXT " + ", " + "`" + parentId + "`" + " TEXT " + ", " + "`"
				+ facultyIds + "`" + " TEXT " + ", " + "`" + type + "`" + " TEXT " + ", " + "`"
				+ chatroomid + "`" + " TEXT " + ", " + "`" + chatroomName + "`"  + " TEXT" + " );";
		// chatroomId and courseId are both TEXT. insertChatrooms treats this pair as the key of a
		// room row and matches it with bound string arguments.
		db.execSQL(cteate_chatrooms_list);

		/**
		 * notification
		 */
		String cteate_notification_list = "create table IF NOT EXISTS " + table_notification_list + "  ("
				+ id + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "`" + notification_code + "`" + " TEXT " + ", " + "`"
				+ notification_cat_code + "`" + " TEXT " + ", " + "`" + username + "`" + " TEXT " + ", " + "`"
				+ message + "`" + " TEXT " + ", " + "`" + title + "`" + " TEXT " + ", " + "`"
				+ notification_data_id + "`" + " TEXT " + ", " + "`" + notification_data_name + "`" + " TEXT " + ", " + "`"
				+ notification_type + "`" + " TEXT " + ", " + "`" + messagetype + "`" + " TEXT " + ", " + "`"
				+ isRead + "`" + " INTEGER " + ", " + "`" + notification_datetime + "`" + " TEXT"   + " );";
		// The notification header table: one row per notification_code while unread, whose title
		// and details insertNotifications rewrites as more notifications with the same code
		// arrive.
		db.execSQL(cteate_notification_list);


		String cteate_notification_list_dtl = "create table IF NOT EXISTS " + table_notification_list_dtl + "  ("
				+ id + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "`" + notification_HdrId + "`" + " INTEGER " + ", "
				+ "`" + notification_code + "`" + " TEXT " + ", " + "`"
				+ notification_cat_code + "`" + " TEXT " + ", " + "`" + username + "`" + " TEXT " + ", " + "`"
				+ message + "`" + " TEXT " + ", " + "`" + title + "`" + " TEXT " + ", " + "`"
				+ notification_data_id + "`" + " TEXT " + ", " + "`" + notification_data_name + "`" + " TEXT " + ", " + "`"
				+ notification_type + "`" + " TEXT " + ", " + "`" + messagetype + "`" + " TEXT " + ", " + "`"
				+ isRead + "`" + " INTEGER " + ", " + "`" + notification_datetime + "`" + " TEXT"   + " );";
		// The detail table keeps one row for every incoming notification, linked to its header by
		// notification_HdrId, so the distinct senders behind a header can be counted.
		db.execSQL(cteate_notification_list_dtl);


		/**
		 * bursts
		 */
		String cteate_bursts_list = "create table IF NOT EXISTS " + table_bursts_list + "  ("
				+ id + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "`" + burstName + "`" + " TEXT NOT NULL" + ", " + "`" + burstSno
				+ "`" + " TEXT NOT NULL" + ", " + "`" + burstDateTime + "`" + " TEXT " + ", " + "`" + burstId + "`" + " INTEGER NOT NULL "
				+ ", " + "`" + burstType + "`" + " TEXT " + ", " + "`" + burstLink + "`" + " TEXT " + ", " + "`"
				+ viewStatus + "`" + " TEXT " + ", " + "`" + dataName + "`" + " TEXT " + ", " + "`" + burstPreviewImage
				+ "`" + " TEXT " + ", " + "`" + courseId + "`" + " INTEGER" + ", " + "`" + burstChildName + "`"
				+ " TEXT " + ", " + "`" + profileImage + "`" + " TEXT " + ", " + "`" + isRead + "`"
				+ " INTEGER" + ", " + "`" + lastPlayTime + "`" + " INTEGER" + ", " + "`" + burstChildDateTime + "`"
				+ " TEXT " + ", " + "`" + burstChildId + "`" + " INTEGER NOT NULL " + ", " + "`" + burstChildStatus + "`"
				+ " TEXT " + ", " + "`" + isRow + "`" + " TEXT " + ", " + "`" + text + "`"
				+ " TEXT" + " );";
		// burstId and burstChildId are NOT NULL, and insertBursts treats their pair as the key of
		// a row, so a burst can have many child rows and each child is stored once per burst.
		db.execSQL(cteate_bursts_list);

		/**
		 * single chat table
		 */

		String cteate_single_message = "create table IF NOT EXISTS " + table_single_message + "  ("
				+ id + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "`" + from + "`" + " INTEGER NOT NULL" + ", " + "`" + to
				+ "`" + " INTEGER NOT NULL" + ", " + "`" + message + "`" + " TEXT NOT NULL" + ", " + "`" + time + "`"
				+ " TEXT NOT NULL" + ", " + "`" + messageid + "`" + " INTEGER NOT NULL UNIQUE" + ", " + "`" + self
				+ "`" + " INTEFER NOT NULL" + ", " + "`" + messagetype + "`" + " TEXT NOT NULL" + ", " + "`"
				+ tickstate + "`" + " INTEGER" + ", " + "`" + thumbnail + "`" + " TEXT " + ", " + "`" + localPath
				+ "`" + " TEXT " + ", " + "`" + isRead + "`" + " INTEGER" + ", " + "`" + isDownloaded + "`"
				+ " INTEGER" + " );";
		// The UNIQUE constraint on messageid means a second row with the same messageid is
		// rejected by SQLite. insertOneOnOneMessage checks for it first, and updateMessageIdIM can
		// fail if the new id already exists.
		db.execSQL(cteate_single_message);

		String cteate_chatroom_message = "create table IF NOT EXISTS " + table_chatroom_message + "  ("
				+ id + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "`" + from + "`" + " INTEGER NOT NULL" + ", "
				+ "`" + to + "`" + " INTEGER " + ", " + "`" + chatroomid + "`" + " INTEGER NOT NULL" + ", "
				+ "`" + message + "`" + " TEXT NOT NULL" + ", "
				+ "`" + isDownloaded + "`" + " INTEGER " + ", "
				+ "`" + timestamp + "`" + " TEXT"+ ", "
				+ "`" + userType + "`" + " TEXT"+ ", "
				+ "`" + isLike + "`" + " INTEGER"+ ", "
				+ "`" + totalLikes + "`" + " INTEGER"+ ", "
				+ "`" + avatar + "`" + " TEXT" + ", "
				+ "`" + time + "`" + " TEXT NOT NULL" + ", "
				+ "`" + messageid + "`" + " INTEGER NOT NULL " + ", "
				+ "`" + isRead + "`" + " INTEGER" + ", "
				+ "`" + self + "`" + " INTEGER NOT NULL" + ", "
				+ "`" + messagetype + "`" + " TEXT NOT NULL" + ", "
				+ "`" + thumbnail + "`" + " TEXT " + ", "
				+ "`" + localPath + "`" + " TEXT " + ", "
				+ "`" + tickstate + "`" + " INTEGER " + ", "
				+ "`" + username + "`" + " TEXT" + " );";
		// Unlike single_message, messageid here is not unique. insertChatroomMessage instead
		// refuses a row whose messageid and chatroomId both match an existing row, so the same id
		// may appear in different rooms.
		db.execSQL(cteate_chatroom_message);

		/**
		 * creating im list table
		 */

		String cteate_im_list = "create table IF NOT EXISTS " + table_im_list + "  (" + id
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + "`" + userid + "`" + " INTEGER NOT NULL" + ", "
				+ "`" + username + "`" + " TEXT NOT NULL" + ", " + "`" + userimage + "`" + " TEXT NOT NULL" + ", "
				+ "`" + userloggedfrom + "`" + " TEXT NOT NULL" + ", " + "`" + userstatus + "`" + " TEXT NOT NULL"
				+ ", " + "`" + usermessage + "`" + " TEXT NOT NULL" + ");";
		// im_list has no uniqueness rule on userid, and insertOneImList does not check for an
		// existing row, so each call adds a row.
		db.execSQL(cteate_im_list);

		/**
		 * creating chatroom_users table
		 */

		String cteate_chatoom_users = "create table IF NOT EXISTS " + table_chatroom_users + "  (" + id
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + "`" + userid + "`" + " INTEGER NOT NULL" + ", "
				+ "`" + username + "`" + " TEXT NOT NULL" + ", "
				+ "`" + userType + "`" + " TEXT " + ", "
				+ "`" + userimage + "`" + " TEXT NOT NULL" + ", "
				+ "`" + chatroomid + "`" + " TEXT NOT NULL" + ");";
		// chatroomId is TEXT here. The room-member queries compare it with an unquoted number,
		// which SQLite converts to text before comparing.
		db.execSQL(cteate_chatoom_users);

		/**
		 * creating chat_online_users table
		 */


		String cteate_chat_online_users = "create table IF NOT EXISTS " + table_chat_online_users + "  ("
				+ id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "`" + userid + "`" + " INTEGER NOT NULL" + ", "
				+ "`" + username + "`" + " TEXT NOT NULL" + ", "
				+ "`" + userimage + "`" + " TEXT " + ", "
				+ "`" + userLoggedFrom + "`" + " TEXT " + ", "
				+ "`" + userType + "`" + " TEXT " + ", "
				+ "`" + time + "`" + " TEXT " + ", "
				+ "`" + isChat + "`" + " TEXT " + ", "
				+ "`" + message + "`" + " TEXT " + ", "
				+ "`" + unReadMsg + "`" + " INTEGER " + ", "
				+ "`" + userStatus + "`" + " TEXT " + ", "
				+ "`" + userMessage + "`" + " TEXT " + ", "
				+ "`" + channel + "`" + " TEXT " + ");";
		// One row per IM user. insertChatOnlineUsers adds a row only when the userid is absent,
		// and the two updat methods change existing rows in place.
		db.execSQL(cteate_chat_online_users);

	}

	/**
	 * Example: a device whose stored version is 4 and is opened with db_version 7 runs the
	 * branches for 7, 6 and 5 and skips those for 4, 3 and 2. The branches touch different
	 * columns, so the order in which they are written does not change the result.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every branch whose version lies above oldVersion and not above newVersion runs. Each
		// ALTER is in its own try, so a failure, such as a column that already exists, does not
		// stop the statements after it.
		if (oldVersion < 7 && newVersion >= 7) {
			// A notification_list created by onCreate at version 7 already has title. On such a
			// file this ALTER fails with a duplicate-column error, which is printed and ignored.
			try {
				String upgrade_table_notificatins = "ALTER TABLE " + table_notification_list + " ADD COLUMN " + title + " TEXT ";
				db.execSQL(upgrade_table_notificatins);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The detail table is created here with the same definition as in onCreate. The two
			// statements must be kept in step, or upgraded and fresh installs will end up with
			// different schemas.
			try {
				String cteate_notification_list_dtl = "create table IF NOT EXISTS " + table_notification_list_dtl + "  ("
						+ id + " INTEGER PRIMARY KEY AUTOINCREMENT, " + "`" + notification_HdrId + "`" + " INTEGER " + ", "
						+ "`" + notification_code + "`" + " TEXT " + ", " + "`"
						+ notification_cat_code + "`" + " TEXT " + ", " + "`" + username + "`" + " TEXT " + ", " + "`"
						+ message + "`" + " TEXT " + ", " + "`" + title + "`" + " TEXT " + ", " + "`"
						+ notification_data_id + "`" + " TEXT " + ", " + "`" + notification_data_name + "`" + " TEXT " + ", " + "`"
						+ notification_type + "`" + " TEXT " + ", " + "`" + messagetype + "`" + " TEXT " + ", " + "`"
						+ isRead + "`" + " INTEGER " + ", " + "`" + notification_datetime + "`" + " TEXT"   + " );";
				db.execSQL(cteate_notification_list_dtl);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Adds the chatroom type column that insertChatrooms writes and getRoomPostsByCourseId
		// reads.
		if (oldVersion < 6 && newVersion >= 6) {
			try {
				String upgrade_tablechatroomsList = "ALTER TABLE " + table_chatrooms_list + " ADD COLUMN " + type + " TEXT ";
				db.execSQL(upgrade_tablechatroomsList);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Adds the avatar and like columns to chatroom_message, and the view status and play
		// position columns to bursts_list. Every statement has its own try, so an existing column
		// skips only that one statement.
		if (oldVersion < 5 && newVersion >= 5) {
			try {
				String upgrade_chatroom_message = "ALTER TABLE " + table_chatroom_message + " ADD COLUMN " + avatar + " TEXT ";
				db.execSQL(upgrade_chatroom_message);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String upgrade_chatroom_isLike = "ALTER TABLE " + table_chatroom_message + " ADD COLUMN " + isLike + " INTEGER ";
				db.execSQL(upgrade_chatroom_isLike);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String upgrade_chatroom_totalLikes = "ALTER TABLE " + table_chatroom_message + " ADD COLUMN " + totalLikes + " INTEGER ";
				db.execSQL(upgrade_chatroom_totalLikes);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String upgrade_bursts_viewStatus = "ALTER TABLE " + table_bursts_list + " ADD COLUMN " + viewStatus + " TEXT ";
				db.execSQL(upgrade_bursts_viewStatus);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String upgrade_bursts_last_play = "ALTER TABLE " + table_bursts_list + " ADD COLUMN " + lastPlayTime + " INTEGER ";
				db.execSQL(upgrade_bursts_last_play);
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
		// Adds the room detail columns that insertChatrooms writes: parentId, isParent, subject,
		// imageUrl and password.
		if (oldVersion < 4 && newVersion >= 4) {
			try {
				String upgrade_room_parentId = "ALTER TABLE " + table_chatrooms_list + " ADD COLUMN " + parentId + " TEXT ";
				db.execSQL(upgrade_room_parentId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String upgrade_room_isParent = "ALTER TABLE " + table_chatrooms_list + " ADD COLUMN " + isParent + " TEXT ";
				db.execSQL(upgrade_room_isParent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String upgrade_room_subject = "ALTER TABLE " + table_chatrooms_list + " ADD COLUMN " + subject + " TEXT ";
				db.execSQL(upgrade_room_subject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String upgrade_room_imageUrl = "ALTER TABLE " + table_chatrooms_list + " ADD COLUMN " + imageUrl + " TEXT ";
				db.execSQL(upgrade_room_imageUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String upgrade_room_password = "ALTER TABLE " + table_chatrooms_list + " ADD COLUMN " + password + " TEXT ";
				db.execSQL(upgrade_room_password);
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
		// Adds the columns that the IM list methods read for recent chats: time, isChat, message
		// and unReadMsg.
		if (oldVersion < 3 && newVersion >= 3) {

			try {
				String upgrade_chatusersList_time = "ALTER TABLE " + table_chat_online_users + " ADD COLUMN " + time + " TEXT ";
				db.execSQL(upgrade_chatusersList_time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String upgrade_chatusersList_isChat = "ALTER TABLE " + table_chat_online_users + " ADD COLUMN " + isChat + " TEXT ";
				db.execSQL(upgrade_chatusersList_isChat);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String upgrade_tablechatroomsList_message = "ALTER TABLE " + table_chat_online_users + " ADD COLUMN " + message + " TEXT ";
				db.execSQL(upgrade_tablechatroomsList_message);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String upgrade_chatusersList_unReadMsg = "ALTER TABLE " + table_chat_online_users + " ADD COLUMN " + unReadMsg + " INTEGER ";
				db.execSQL(upgrade_chatusersList_unReadMsg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Adds userType to chatroom_message, chatroom_users and chat_online_users, the column
		// behind the teacher and user-type filters.
		if (oldVersion < 2 && newVersion >= 2) {

			try {
				String upgrade_chatrooumsList_userType = "ALTER TABLE " + table_chatroom_message + " ADD COLUMN " + userType + " TEXT ";
				db.execSQL(upgrade_chatrooumsList_userType);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String upgrade_chatroomsUsers_userType = "ALTER TABLE " + table_chatroom_users + " ADD COLUMN " + userType + " TEXT ";
				db.execSQL(upgrade_chatroomsUsers_userType);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String upgrade_chatusersList_userType = "ALTER TABLE " + table_chat_online_users + " ADD COLUMN " + userType + " TEXT ";
				db.execSQL(upgrade_chatusersList_userType);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Runs any SQL text and returns two slots. Slot 0 holds the result cursor positioned on its
	 * first row, or null when the query failed or matched nothing. Slot 1 holds a one-column
	 * MatrixCursor named message, whose row is "Success" or the exception text. Example: a query
	 * on a table with three rows gives slot 0 a cursor with count 3, and slot 1 a cursor with one
	 * row holding Success. The caller must close the slot 0 cursor, and must move the slot 1
	 * cursor to its first row before reading it.
	 */
	public synchronized ArrayList<Cursor> getData(String Query) {
		SQLiteDatabase sqlDB = this.getWritableDatabase();
		String[] columns = new String[] { "message" };
		ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
		MatrixCursor Cursor2 = new MatrixCursor(columns);
		// An ArrayList created with capacity 2 is still empty, so two nulls are added first;
		// otherwise the set calls on index 0 and 1 would throw IndexOutOfBoundsException.
		alc.add(null);
		alc.add(null);

		try {

			Cursor c = sqlDB.rawQuery(Query, null);

			// "Success" is recorded before getCount runs. If the count step throws, the catch adds
			// a second row holding the error text, so slot 1 then has two rows.
			Cursor2.addRow(new Object[] { "Success" });

			alc.set(1, Cursor2);
			if (null != c && c.getCount() > 0) {

				alc.set(0, c);
				c.moveToFirst();

				return alc;
			}
			// An empty result is closed here, and slot 0 stays null. Callers therefore see null
			// both for no rows and for a failed query, and need slot 1 to tell them apart.
			c.close();
			return alc;
		} catch (SQLException sqlEx) {
			Log.d("printing exception", sqlEx.getMessage());
			Cursor2.addRow(new Object[] { "" + sqlEx.getMessage() });
			alc.set(1, Cursor2);
			return alc;
		} catch (Exception ex) {

			Log.d("printing exception", ex.getMessage());

			Cursor2.addRow(new Object[] { "" + ex.getMessage() });
			alc.set(1, Cursor2);
			return alc;
		}
	}

	//************************************************************************************
	//************************************************************************************
	//******************************** Chatrooms list ************************************
	//************************************************************************************
	//************************************************************************************


	/**
	 * Insert chatroom
	 *
	 * @param obj
	 * @return
	 */
	public synchronized long insertChatrooms(Chatroom obj) {

		// Returns the id of the row for this chatroomId and courseId pair: the id of a new row
		// when none existed, or the id of the existing row. It returns 0 when the insert threw. If
		// several rows match, the loop keeps the id of the last row the cursor returns.
		SQLiteDatabase database = this.getWritableDatabase();
		String chatroomID = obj.getChatroomId();
		// 00 is an octal literal with the value 0. It remains the result when insertOrThrow
		// throws, which callers can test for.
		long chatroomDBid = 00;

		// The ids are bound as strings. A null chatroom id turns into the text "null" through
		// String.valueOf, and so it matches only rows whose chatroomId is that text.
		Cursor cursor = database.rawQuery("Select * from " + table_chatrooms_list + " where " + chatroomid + " = ?" +
				" and " + courseId + " = ?",
				new String[] { String.valueOf(chatroomID), String.valueOf(obj.getCourseId()) });
		int count=cursor.getCount();
		if (count<=0)
		{
			try {

				ContentValues values = new ContentValues();
				values.put("`" + courseId + "`", obj.getCourseId());
				values.put("`" + courseName + "`", obj.getCourseName());
				values.put("`" + facultyIds + "`", obj.getFacultyIds());
				values.put("`" + chatroomid + "`", chatroomID);
				values.put("`" + chatroomName + "`", obj.getChatroomName());
				values.put("`" + parentId + "`", obj.getParentId());
				values.put("`" + isParent + "`", obj.getIsParent());
				values.put("`" + subject + "`", obj.getSubject());
				values.put("`" + imageUrl + "`", obj.getRoomPic());
				values.put("`" + password + "`", obj.getRoomPass());
				values.put("`" + type + "`", obj.getChatroom_type());


				// insertOrThrow throws SQLException on a constraint failure instead of returning
				// -1. The catch prints it and leaves chatroomDBid at 0.
				chatroomDBid = database.insertOrThrow(table_chatrooms_list, null, values);
				MyLog.ShowELog("Insert Chatroom ", "" + chatroomDBid);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This finally closes the cursor only on the insert path; the else branch closes
				// it itself after reading the id.
				if (cursor != null)
					cursor.close();
			}
		} else {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				chatroomDBid = cursor.getInt(cursor.getColumnIndex(id));
				cursor.moveToNext();
			}
			cursor.close();
		}
		return chatroomDBid;
	}


	/**
	 * get all the instances
	 *
	 * @return
	 */
	public synchronized List<Chatroom> getChatroomList() {
		// Returns every stored room, filling only course id, course name, faculty ids, chatroom id
		// and chatroom name. The other model fields keep their defaults. It returns null if an
		// exception is caught.
		Cursor cursor = null;
		SQLiteDatabase database = this.getWritableDatabase();
		try {
			cursor = database.rawQuery("Select * from " + table_chatrooms_list, null);
			// On an empty result moveToFirst returns false and leaves the cursor after the last
			// row, so the loop does not run and an empty list is returned. The same holds for the
			// other read loops below.
			cursor.moveToFirst();
			List<Chatroom> dataList = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				Chatroom chatroom = new Chatroom();
				chatroom.setCourseId(cursor.getString(cursor.getColumnIndex(courseId)));
				chatroom.setCourseName(cursor.getString(cursor.getColumnIndex(courseName)));
				chatroom.setFacultyIds(cursor.getString(cursor.getColumnIndex(facultyIds)));
				chatroom.setChatroomId(cursor.getString(cursor.getColumnIndex(chatroomid)));
				chatroom.setChatroomName(cursor.getString(cursor.getColumnIndex(chatroomName)));
				dataList.add(chatroom);
				cursor.moveToNext();
			}
			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}


	/**
	 * get all the instances
	 *
	 * @return
	 */
	public synchronized List<Chatroom> getChatroomDtlById(String roomID) {
		// Returns the rooms whose chatroomId equals roomID, filled with the same five fields as
		// getChatroomList. Several rows can match when one chatroomId is stored under different
		// courseIds.
		Cursor cursor = null;
		SQLiteDatabase database = this.getWritableDatabase();
		String query = "Select * from " + table_chatrooms_list +
				" where " + chatroomid + " = ? ";
		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(roomID) });
			cursor.moveToFirst();
			List<Chatroom> dataList = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				Chatroom chatroom = new Chatroom();
				chatroom.setCourseId(cursor.getString(cursor.getColumnIndex(courseId)));
				chatroom.setCourseName(cursor.getString(cursor.getColumnIndex(courseName)));
				chatroom.setFacultyIds(cursor.getString(cursor.getColumnIndex(facultyIds)));
				chatroom.setChatroomId(cursor.getString(cursor.getColumnIndex(chatroomid)));
				chatroom.setChatroomName(cursor.getString(cursor.getColumnIndex(chatroomName)));
				dataList.add(chatroom);
				cursor.moveToNext();
			}
			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Get rooms posts based on course Id
	 *
	 * @param course_id
	 * @return
	 */
	public synchronized List<Chatroom> getRoomPostsByCourseId(String course_id) {
		// Returns the rooms of one course whose isParent is the text '0'. SQL NULL never equals
		// '0', so rows without isParent are left out.
		Cursor cursor = null;
		SQLiteDatabase database = this.getWritableDatabase();
		String query = "Select * from " + table_chatrooms_list +
				" where " + courseId + " = ? and " + isParent + " = '0' ";
		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(course_id) });
			cursor.moveToFirst();
			List<Chatroom> dataList = new ArrayList<>();
			while (!cursor.isAfterLast()) {

				Chatroom chatroom = new Chatroom();
				// The local named courseid holds the courseName column. The model's course id is
				// set from the course_id argument rather than read from the row.
				String courseid = cursor.getString(cursor.getColumnIndex(courseName));
				String coursri_id = cursor.getString(cursor.getColumnIndex(facultyIds));
				String chat_id = cursor.getString(cursor.getColumnIndex(chatroomid));
				String chat_name = cursor.getString(cursor.getColumnIndex(chatroomName));
				String pass = cursor.getString(cursor.getColumnIndex(password));
				String pic_url = cursor.getString(cursor.getColumnIndex(imageUrl));
				String subject_name = cursor.getString(cursor.getColumnIndex(subject));
				String parent_id = cursor.getString(cursor.getColumnIndex(parentId));

				String isparent = cursor.getString(cursor.getColumnIndex(isParent));
				String chat_type = cursor.getString(cursor.getColumnIndex(type));

				// Each matching room writes six log lines through MyLog.
				MyLog.ShowELog("chatroom courseId", course_id + "");
				MyLog.ShowELog("chatroom chatroomid", chat_id + "");
				MyLog.ShowELog("chatroom chatroomName", chat_name + "");
				MyLog.ShowELog("chatroom parentId", parent_id + "");
				MyLog.ShowELog("chatroom isParent", isparent + "");
				MyLog.ShowELog("chatroom type", chat_type + "");

				chatroom.setCourseId(course_id);
				chatroom.setCourseName(courseid);
				chatroom.setFacultyIds(coursri_id);
				chatroom.setChatroomId(chat_id);
				chatroom.setChatroomName(chat_name);
				chatroom.setRoomPass(pass);
				chatroom.setRoomPic(pic_url);
				chatroom.setSubject(subject_name);
				// chatroom type is set from the type column that the version 6 upgrade added; on
				// rows stored before that column existed it reads as null.
				chatroom.setChatroom_type(chat_type);


				dataList.add(chatroom);
				cursor.moveToNext();
			}
			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}


	/**
	 * get course faculty Id by room Id
	 *
	 * @param roomID
	 * @return
	 */
	public synchronized String getFacultyIdByRoomId(String roomID) {
		// Returns "" when no room matches and the last matching row's facultyIds when several do;
		// that value can itself be null. It returns null only when an exception is caught.
		Cursor cursor = null;
		SQLiteDatabase database = this.getWritableDatabase();
		String query = "Select * from " + table_chatrooms_list +
				" where " + chatroomid + " = ? ";

		String roomFacultyId = "";
		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(roomID) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				roomFacultyId = cursor.getString(cursor.getColumnIndex(facultyIds));
				cursor.moveToNext();
			}
			return roomFacultyId;

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}


	/**
	 * get course password by room Id
	 *
	 * @param roomID
	 * @return
	 */
	public synchronized String getRoomPassByRoomId(String roomID) {
		// Follows the same rules as getFacultyIdByRoomId: "" for no match, the last match's
		// password otherwise, and null only after a caught exception.
		Cursor cursor = null;
		SQLiteDatabase database = this.getWritableDatabase();
		String query = "Select * from " + table_chatrooms_list +
				" where " + chatroomid + " = ? ";

		String room_password = "";
		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(roomID) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				room_password = cursor.getString(cursor.getColumnIndex(password));
				cursor.moveToNext();
			}
			return room_password;

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * get room name by chatroom id
	 *
	 * @param roomID
	 * @return
	 */
	public synchronized String getChatroomNameById(String roomID) {
		// Unlike the two lookups above, this returns roomname even after a caught exception, so
		// callers get "" rather than null when the lookup fails or nothing matches.
		// insertNotifications calls it while already holding this object's lock, which reentrancy
		// allows.
		Cursor cursor = null;
		SQLiteDatabase database = this.getWritableDatabase();
		String query = "Select * from " + table_chatrooms_list +" where " + chatroomid + " = ? ";

		String roomname = "";
		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(roomID) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				roomname = cursor.getString(cursor.getColumnIndex(chatroomName));
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return roomname;
	}

	//************************************************************************************
	//************************************************************************************
	//******************************** Notifications db ***********************************
	//************************************************************************************
	//************************************************************************************


	/**
	 * Insert notifications
	 *
	 * @param obj
	 * @return
	 */
	public synchronized void insertNotifications(NotificationModel obj) {

		// Merges incoming notifications by notification_code. With no unread header for the code,
		// it inserts a header row and one detail row linked to it. With unread headers, each one
		// gets a new detail row and a rebuilt title, and its display fields are overwritten with
		// the new values. A header whose isRead is no longer 0 is ignored, so a notification
		// arriving after the old one was read starts a new header.
		SQLiteDatabase database = this.getWritableDatabase();
		String notificationCode = obj.getNotification_code();

		// isRead = 0 is part of the key, so updateNotificationisRead with a non-zero value closes
		// a header to further merging.
		Cursor cursor = database.rawQuery("Select * from " + table_notification_list + " where " + notification_code + " = ?" +  " and " + isRead + " = 0",
				new String[] { String.valueOf(notificationCode) });
		int count=cursor.getCount();

		// The count is logged before the branch, so the log shows whether this call inserts a
		// header or merges into existing ones.
		MyLog.ShowELog("Notification Count sql check",count+"");
		if (count<=0) {
			try {
				ContentValues values = new ContentValues();
				values.put("`" + notification_code + "`", obj.getNotification_code());
				values.put("`" + notification_cat_code + "`", obj.getNotification_cat_code());
				values.put("`" + notification_datetime + "`", obj.getNotification_datetime());
				values.put("`" + notification_type + "`", obj.getNotification_type());
				values.put("`" + isRead + "`", obj.getIsRead());
				values.put("`" + messagetype + "`", obj.getNotification_data_message_type());
				values.put("`" + username+ "`", obj.getNotification_user());
				values.put("`" + message + "`", obj.getNotification_msg());
				values.put("`" + notification_data_id + "`", obj.getNotification_data_id());
				values.put("`" + notification_data_name + "`", obj.getNotification_data_name());
				values.put("`" + title + "`", obj.getNotification_title());

				// HDRid is the new header's row id, which becomes notification_HdrId in the detail
				// row.
				long HDRid = database.insertOrThrow(table_notification_list, null, values);
				MyLog.ShowELog("Table Notification Insert", HDRid + "");

				// The detail row is written only after the header exists, so every detail row
				// points at a real header id.
				if(HDRid != -1){
					insertNotificationsDtl(obj, HDRid);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Each unread header with this code is updated in turn; normally there is one, because
			// the insert path runs only when none is unread.
			ContentValues values;
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					values = new ContentValues();
					int hdrid = cursor.getInt(cursor.getColumnIndex(id));
					long HDRid = hdrid;

					// The detail row is inserted before counting, but the count leaves out
					// username_new, so this new row does not change the number.
					insertNotificationsDtl(obj, HDRid);
					String username_new = obj.getNotification_user();
					String msg_new = obj.getNotification_msg();
					String msgType_new = obj.getNotification_data_message_type();
					String chatroomDetails_new = obj.getNotification_data_name();
					String notification = obj.getNotification_title();
					String updateType = obj.getNotification_type(); //jams or IM
					// Example: details from A, B and A exist, and C sends. The distinct names
					// other than C are A and B, so newMsgCount is 2 and the title becomes C and 2
					// other sent a message.
					int newMsgCount = getNotificationDtlNewUserMsgTitleByHdrId(HDRid, username_new);

					// When every earlier detail is from the same user, the count is 0 and the
					// header keeps the incoming notification's own title.
					if (newMsgCount != 0) {
						// The comparison is case-sensitive, so only the exact text "Im" takes this
						// branch; every other type takes the room branch.
						if (updateType.equals("Im")) {
							// Only message type "10" appends the message text to the title. "12",
							// "14" and "16" build the same sentence without it, and any other type
							// leaves the incoming title unchanged.
							if (msgType_new.equals("10")) {
								notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other sent a message </b> " + msg_new +"";
							} else if (msgType_new.equals("12")) {
								notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other sent a message </b> ";
							} else if (msgType_new.equals("14")) {
								notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other sent a message </b> ";
							} else if (msgType_new.equals("16")) {
								notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other sent a message </b> ";
							}
						} else {
							// notification_data_name must hold a JSON object. If it does not,
							// JSONException reaches the outer catch, which stops the loop, so this
							// header and any later ones keep their old values. optString returns
							// "" for a missing chatroomid, and the room name then comes back "".
							JSONObject list = new JSONObject(chatroomDetails_new);
							String roomID = list.optString("chatroomid");
							String roomName = getChatroomNameById(roomID);
							// The == 1 branch and the else branch build the same sentences for
							// each code, so the count changes only the number shown in the title.
							if (newMsgCount == 1) {
								// A code containing JamsLike selects the liked-message wording;
								// any other code in a room notification uses the sent-a-message
								// wording.
								if (notificationCode.contains("JamsLike")) {
									if (msgType_new.equals("10")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other liked message </b> " + msg_new + " in " + roomName +"";
									} else if (msgType_new.equals("12")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other liked message </b>  in " + roomName ;
									} else if (msgType_new.equals("14")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other liked message </b>  in " + roomName ;
									} else if (msgType_new.equals("16")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other liked message </b>  in " + roomName;
									}
								} else {
									if (msgType_new.equals("10")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other sent a message </b> " + msg_new + " in " + roomName +"";
									} else if (msgType_new.equals("12")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other sent a message </b>  in " + roomName;
									} else if (msgType_new.equals("14")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other sent a message </b>  in " + roomName ;
									} else if (msgType_new.equals("16")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other sent a message </b>  in " + roomName;
									}
								}
							} else {
								if (notificationCode.contains("JamsLike")) {
									if (msgType_new.equals("10")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other liked message </b> " + msg_new + " in " + roomName +"";
									} else if (msgType_new.equals("12")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other liked message </b>  in " + roomName;
									} else if (msgType_new.equals("14")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other liked message </b>  in " + roomName ;
									} else if (msgType_new.equals("16")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other liked message </b>  in " + roomName ;
									}
								} else {
									if (msgType_new.equals("10")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other sent a message </b> " + msg_new + " in " + roomName +"";
									} else if (msgType_new.equals("12")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other sent a message </b>  in " + roomName ;
									} else if (msgType_new.equals("14")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other sent a message </b>  in " + roomName ;
									} else if (msgType_new.equals("16")) {
										notification = "<b> " + username_new + "</b> and <b> " + newMsgCount + " other sent a message </b>  in " + roomName ;
									}
								}
							}
						}
					}

					// isRead, notification_code and notification_cat_code are not written, so the
					// header stays unread and keeps its key, while the display fields take the
					// newest notification's values.
					values.put("`" + notification_datetime + "`", obj.getNotification_datetime());
					values.put("`" + notification_type + "`", obj.getNotification_type());
					values.put("`" + messagetype + "`", msgType_new);
					values.put("`" + username + "`", username_new);
					values.put("`" + message + "`", msg_new);
					values.put("`" + notification_data_id + "`", obj.getNotification_data_id());
					values.put("`" + notification_data_name + "`", obj.getNotification_data_name());
					values.put("`" + title + "`", notification);
					// The header id is concatenated into the WHERE text; it comes from the cursor
					// as an int, so the clause is always numeric.
					int affectedRows = database.update(table_notification_list, values, id + " = " + hdrid, null);

					MyLog.ShowELog("Notification update", "rows : " + affectedRows);
					cursor.moveToNext();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Closed after both branches. An exception from rawQuery itself is not caught here and
		// reaches the caller before this line.
		cursor.close();
	}


	/**
	 * Insert notifications dtl
	 * @param obj notification model
	 * @param HDRid notification hdr id
	 * @return
	 */
	public synchronized void insertNotificationsDtl(NotificationModel obj, long HDRid) {
		// Writes one detail row for a notification under header HDRid, copying every field of the
		// model. Failures are printed and not passed on, so a header can end up with no detail row
		// for a given notification.
		SQLiteDatabase database = this.getWritableDatabase();
		String notificationCode = obj.getNotification_code();
		String username_new = obj.getNotification_user();

		try {
			ContentValues values = new ContentValues();

			values.put("`" + notification_HdrId + "`", HDRid);
			values.put("`" + notification_code + "`", obj.getNotification_code());
			values.put("`" + notification_cat_code + "`", obj.getNotification_cat_code());
			values.put("`" + notification_datetime + "`", obj.getNotification_datetime());
			values.put("`" + notification_type + "`", obj.getNotification_type());
			values.put("`" + isRead+ "`", obj.getIsRead());
			values.put("`" + messagetype + "`", obj.getNotification_data_message_type());
			values.put("`" + username + "`", obj.getNotification_user());
			values.put("`" + message + "`", obj.getNotification_msg());
			values.put("`" + notification_data_id + "`", obj.getNotification_data_id());
			values.put("`" + notification_data_name + "`", obj.getNotification_data_name());
			values.put("`" + title + "`", obj.getNotification_title());

			long dtlID = database.insertOrThrow(table_notification_list_dtl, null, values);
			MyLog.ShowELog("Table Notification Dtl Insert", dtlID + "");


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clear Notifications
	 *
	 */
	public synchronized void clearNotifications() {
		// Deletes only the header rows; notification_list_dtl keeps its rows. The database is then
		// closed, and the next getWritableDatabase call on this helper opens it again.
		SQLiteDatabase database = this.getWritableDatabase();

		database.delete(table_notification_list, null, null);
		database.close();
	}


	/**
	 * update Jams and Im nitification in a single bundle
	 * @param obj notification model
	 */
	public synchronized void updateJamsAndIMNotificationBundle(NotificationModel obj) {
		// When any header of this notification type exists, it replaces notification_data_name on
		// every header of that type and touches nothing else. When none exists, it passes the
		// model to insertNotifications, which creates the header and its detail row. Example: with
		// two headers of type Im, both get the new data name.
		String notificationType = obj.getNotification_type();
		String notificationDtl = obj.getNotification_data_name();
		SQLiteDatabase DB = this.getWritableDatabase();
		Cursor cursor = DB.rawQuery("Select * from " + table_notification_list + " where " + notification_type + " = ?",
				new String[] { String.valueOf(notificationType) });
		int count=cursor.getCount();
		// Closed straight after counting, because only the number of matching headers decides the
		// branch.
		cursor.close();
		if (count > 0) {
			ContentValues values = new ContentValues();
			values.put("`" + notification_data_name + "`", notificationDtl);
			int affectedRows = DB.update(table_notification_list, values, notification_type + " = ?",
					new String[] { String.valueOf(notificationType) });
			Log.d("Notification isRead", "rows : " + affectedRows);
		} else {
			insertNotifications(obj);
		}
	}


	/**
	 * update Notification isRead status
	 * @param value
	 * @param notificationId
	 */
	public synchronized void updateNotificationisRead(int value, int notificationId) {

		// Changes isRead on one header row only; its detail rows keep the value they were stored
		// with.
		SQLiteDatabase DB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("`" + isRead + "`", value);
		int affectedRows = DB.update(table_notification_list, values, id + " = " + notificationId, null);
		Log.d("Notification isRead", "rows : " + affectedRows);

	}


	/**
	 * count the distinct other users in the detail rows of a notification header
	 * @param hdrId hdr id
	 * @param username_new new user name
	 */
	public synchronized int getNotificationDtlNewUserMsgTitleByHdrId(long hdrId, String username_new) {
		Cursor cursor = null;
		SQLiteDatabase database = this.getWritableDatabase();
		// Rows whose username is NULL fail the <> test and are not counted. The ORDER BY does not
		// change the count.
		String query = "Select distinct " + username + " from " + table_notification_list_dtl +
				" where " + notification_HdrId + " = " + hdrId + " and " + username + " <> ? order by id desc ";
		int newUsermsgCount = 0;
		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(username_new) });
			// The count of the distinct-name result is the number of other senders under this
			// header; 0 is also returned when the query throws.
			newUsermsgCount = cursor.getCount();

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return newUsermsgCount;
	}


	/**
	 * get all the notifications
	 *
	 * @return
	 */
	public synchronized List<NotificationModel> getNotificaitons() {
		Cursor cursor = null;
		SQLiteDatabase database = this.getWritableDatabase();
		// notification_datetime is TEXT, so the newest-first order is a string comparison and
		// matches time order only if the stored format sorts that way.
		String query = "Select * from " + table_notification_list + " order by " + notification_datetime + " desc ";
		try {
			cursor = database.rawQuery(query, null);
			cursor.moveToFirst();

			List<NotificationModel> dataList = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				NotificationModel obj = new NotificationModel();

				// id is the header's row id, the value that updateNotificationisRead expects.
				obj.setId(cursor.getInt(cursor.getColumnIndex(id)));
				obj.setNotification_code(cursor.getString(cursor.getColumnIndex(notification_code)));
				obj.setNotification_cat_code(cursor.getString(cursor.getColumnIndex(notification_cat_code)));
				obj.setNotification_datetime(cursor.getString(cursor.getColumnIndex(notification_datetime)));
				obj.setNotification_data_id(cursor.getString(cursor.getColumnIndex(notification_data_id)));
				obj.setNotification_data_name(cursor.getString(cursor.getColumnIndex(notification_data_name)));
				obj.setNotification_type(cursor.getString(cursor.getColumnIndex(notification_type)));
				obj.setIsRead(cursor.getInt(cursor.getColumnIndex(isRead)));
				obj.setNotification_data_message_type(cursor.getString(cursor.getColumnIndex(messagetype)));
				obj.setNotification_user(cursor.getString(cursor.getColumnIndex(username)));
				obj.setNotification_msg(cursor.getString(cursor.getColumnIndex(message)));
				obj.setNotification_title(cursor.getString(cursor.getColumnIndex(title)));

				dataList.add(obj);
				cursor.moveToNext();
			}

			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}


	/**
	 * get total unread notifications count
	 *
	 * @return
	 */
	public synchronized int getUnreadNotificationCount() {
		Cursor cursor = null;
		SQLiteDatabase database = this.getWritableDatabase();
		try {
			// Counts unread header rows, not detail rows, so several merged notifications under
			// one header add 1. It returns 0 after a caught exception.
			cursor = database.rawQuery("Select * from " + table_notification_list + " where " + isRead + " = 0 ", null);
			return cursor.getCount();

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}


	//************************************************************************************
	//************************************************************************************
	//******************************** BURSTS ********************************************
	//************************************************************************************
	//************************************************************************************


	/**
	 * store bursts
	 *
	 * @param obj
	 * @return
	 */
	public synchronized long insertBursts(BurstsModel obj) {

		// Returns the new row id when the burstId and burstChildId pair is new, and the number of
		// existing rows for that pair when it is not. It returns 0 when the insert threw. Example:
		// a pair stored once returns 1, which cannot be told apart from a new row whose id is 1.
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = null;

		// Both ids are placed into the SQL text unquoted, so they must be numeric text for the
		// statement to parse. An exception here is not caught and reaches the caller.
		cursor = database.rawQuery("Select * from " + table_bursts_list + " where " + burstId + " = " + obj.getBurstId() +
				" and " + burstChildId + " = " + obj.getBurstChildId(), null);

		long burstCount = cursor.getCount();
		if (burstCount <= 0) {
			try {
				ContentValues values = new ContentValues();
				values.put("`" + burstName + "`", obj.getBurstName());
				values.put("`" + burstSno + "`", obj.getBurstSno());
				values.put("`" + burstDateTime + "`", obj.getBurstDateTime());
				values.put("`" + burstId + "`", obj.getBurstId());
				values.put("`" + burstType + "`", obj.getBurstType());
				values.put("`" + burstLink + "`", obj.getBurstLink());
				values.put("`" + dataName + "`", obj.getDataName());
				values.put("`" + burstPreviewImage + "`", obj.getBurstPreviewImage());
				values.put("`" + burstChildName + "`", obj.getBurstChildName());
				values.put("`" + profileImage + "`", obj.getProfileImage());
				values.put("`" + burstChildDateTime + "`", obj.getBurstChildDateTime());
				values.put("`" + burstChildId + "`", obj.getBurstChildId());
				values.put("`" + burstChildStatus + "`", obj.getBurstChildStatus());
				// The boolean is bound as 1 or 0 and kept as text in the TEXT column, which is why
				// getBursts compares the value with "1".
				values.put("`" + isRow + "`", obj.isRow());
				values.put("`" + isRead + "`", obj.getIsRead());
				values.put("`" + courseId + "`", obj.getCourseId());
				values.put("`" + lastPlayTime + "`", obj.getLastPlayTime());
				values.put("`" + text + "`", obj.getText());

				// insertOrThrow's row id replaces the count; if it throws, burstCount keeps the
				// count of 0 from the lookup.
				burstCount = database.insertOrThrow(table_bursts_list, null, values);


			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} else {
			cursor.close();
		}
		return burstCount;
	}


	/**
	 * get all the bursts
	 *
	 * @return
	 */
	public synchronized ArrayList<BurstsModel> getBursts(long course_id) {
		Cursor cursor = null;
		SQLiteDatabase database = this.getWritableDatabase();
		// Joins each header row of the course (b, whose isRow compares equal to 0) with every row
		// sharing its burstId (a), the header row itself included. Name, date and id come from the
		// header, and everything else from a. Example: burst 7 with a header and two children
		// gives three rows, all carrying the header's name and date. The ORDER BY is inside the
		// subquery, and the outer query has none of its own.
		String query = "Select b.id as id ," +
				"b." + burstName + " as " + burstName +"," +
				"a." + burstSno + " as " + burstSno + "," +
				" b." + burstDateTime + " as " + burstDateTime +","+
				"a." + burstId + " as " + burstId + "," +
				"a." + burstType + " as " + burstType + "," +
				"a." + burstLink + " as " + burstLink + "," +
				"a." + dataName + " as " + dataName + "," +
				"a." + burstPreviewImage + " as " + burstPreviewImage + "," +
				"a." + courseId + " as " + courseId + "," +
				"a." + burstChildName + " as " + burstChildName + "," +
				"a." + profileImage + " as " + profileImage + "," +
				"a." + isRead + " as " + isRead + ","+
		 		"a." + lastPlayTime + " as " + lastPlayTime + "," +
				"a." + burstChildDateTime + " as " + burstChildDateTime + "," +
				"a." + burstChildId + " as " + burstChildId + "," +
				"a." + burstChildStatus + " as " + burstChildStatus + "," +
				"a." + text + " as " + text + "," +
				"a." + isRow + " as " + isRow + "," +
				"a." + viewStatus + " as " + viewStatus +
				"  from "
				+ table_bursts_list + "  as a inner join " +
				" (SELECT * FROM " + table_bursts_list + " where " + courseId + " =" + course_id +" and isRow = 0 " +
				" order by " + burstDateTime + "  desc) as b on a." + burstId + " = b." + burstId;

		try {
			cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			ArrayList<BurstsModel> dataList = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				BurstsModel obj = new BurstsModel();
				obj.setBurstName(cursor.getString(cursor.getColumnIndex(burstName)));
				obj.setBurstSno(cursor.getString(cursor.getColumnIndex(burstSno)));
				obj.setBurstDateTime(cursor.getString(cursor.getColumnIndex(burstDateTime)));
				obj.setBurstId(cursor.getString(cursor.getColumnIndex(burstId)));
				obj.setBurstType(cursor.getString(cursor.getColumnIndex(burstType)));
				obj.setBurstLink((cursor.getString(cursor.getColumnIndex(burstLink))));
				obj.setDataName(cursor.getString(cursor.getColumnIndex(dataName)));
				obj.setBurstPreviewImage(cursor.getString(cursor.getColumnIndex(burstPreviewImage)));
				obj.setBurstChildName(cursor.getString(cursor.getColumnIndex(burstChildName)));
				obj.setProfileImage(cursor.getString(cursor.getColumnIndex(profileImage)));
				obj.setBurstChildDateTime(cursor.getString(cursor.getColumnIndex(burstChildDateTime)));
				obj.setBurstChildId(cursor.getString(cursor.getColumnIndex(burstChildId)));
				obj.setBurstChildStatus(cursor.getString(cursor.getColumnIndex(burstChildStatus)));
				obj.setText(cursor.getString(cursor.getColumnIndex(text)));
				// The stored text is compared with "1". A row whose isRow is NULL throws
				// NullPointerException here, which the catch turns into a null result for the
				// whole call.
				obj.setRow(cursor.getString(cursor.getColumnIndex(isRow)).equals("1"));
				obj.setIsRead(cursor.getInt(cursor.getColumnIndex(isRead)));
				obj.setCourseId(cursor.getInt(cursor.getColumnIndex(courseId)));
				obj.setViewStatus(cursor.getString(cursor.getColumnIndex(viewStatus)));
				// The play position is read with getInt, so values above Integer.MAX_VALUE are not
				// returned intact.
				obj.setLastPlayTime(cursor.getInt(cursor.getColumnIndex(lastPlayTime)));

				dataList.add(obj);
				cursor.moveToNext();
			}
			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}


	/**
	 * get all the bursts with videos only
	 * @param course_id
	 * @return ArrayList<BurstsModel>
	 */
	public synchronized ArrayList<BurstsModel> getBurstsVideos(long course_id) {
		Cursor cursor = null;
		SQLiteDatabase database = this.getWritableDatabase();
		// Lists child rows (isRow '1') of type 'video' for one course, highest burstId first,
		// filling only the link, the two ids, the course and the play position.
		String query = "Select * from " + table_bursts_list + " where " + courseId + " = " + course_id + " and " + burstType + " = 'video' and "+ isRow +" = '1' order by " + burstId + " desc ";

		try {
			cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			ArrayList<BurstsModel> dataList = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				BurstsModel obj = new BurstsModel();

				obj.setBurstLink((cursor.getString(cursor.getColumnIndex(burstLink))));
				obj.setBurstId(cursor.getString(cursor.getColumnIndex(burstId)));
				obj.setBurstChildId(cursor.getString(cursor.getColumnIndex(burstChildId)));
				obj.setCourseId(cursor.getInt(cursor.getColumnIndex(courseId)));
				obj.setLastPlayTime(cursor.getInt(cursor.getColumnIndex(lastPlayTime)));

				dataList.add(obj);
				cursor.moveToNext();
			}
			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}


	/**
	 * update all burst is read
	 */
	public synchronized void updateBurstsIsRead(int value) {

		// The update has no WHERE clause, so it sets isRead on every burst row of every course.
		SQLiteDatabase DB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("`" + isRead + "`", value);
		int affectedRows = DB.update(table_bursts_list, values, null, null);
		Log.d("Single chat Db", "updated rows : " + affectedRows);
	}


	/**
	 * Update burst is read by child ID
	 * @param value
	 * @param bchild_id
	 */
	public synchronized void updateBurstChildIsRead(int value, int bchild_id) {

		// Every row with this burstChildId is updated, whichever burst it belongs to.
		SQLiteDatabase DB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("`" + isRead + "`", value);
		int affectedRows = DB.update(table_bursts_list, values,"`" + burstChildId + "`" + "= " + bchild_id, null);
		MyLog.ShowELog("Single chat Db", "updated rows : " + affectedRows);
	}


	/**
	 * Update burst is Child ViewStatus
	 * @param value
	 * @param bchild_id
	 */
	public synchronized void updateBurstChildViewStatus(String value, int bchild_id) {
		// Sets viewStatus on every row with this burstChildId; getBursts returns it from the
		// joined child rows.
		SQLiteDatabase DB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("`" + viewStatus + "`", value);
		int affectedRows = DB.update(table_bursts_list, values,"`" + burstChildId + "`" + "= " + bchild_id, null);
		MyLog.ShowELog("burst Db", "updated rows : " + affectedRows);
	}


	/**
	 * Update Burst Child last play time
	 * @param lastplayTime video last play time
	 * @param bchild_id bust child ID
	 */
	public synchronized void updateBurstChildLastPlayedTime(long lastplayTime, int bchild_id) {
		// The value is stored as a long but read back with getInt by getBursts and
		// getBurstsVideos.
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("`" + lastPlayTime + "`", lastplayTime);
		int affectedRows = database.update(table_bursts_list, values,"`" + burstChildId + "`" + "= " + bchild_id, null);
		MyLog.ShowELog("burst Db", "updated rows : " + affectedRows);
	}


	//************************************************************************************
	//************************************************************************************
	//******************************** IM *************************************************
	//************************************************************************************
	//************************************************************************************


	/**
	 * storing each im in local db
	 *
	 * @param imUser
	 */
	public synchronized void insertOneImList(OnlinelIstModel imUser) {

		// Adds a row on every call without checking for an existing one. All exceptions are
		// ignored without being printed, so a null in any NOT NULL column simply leaves no row.
		SQLiteDatabase database = this.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put("`" + userid + "`", imUser.getUserId());
			values.put("`" + username + "`", imUser.getUserName());
			values.put("`" + userimage + "`", imUser.getUserImage());
			values.put("`" + userloggedfrom + "`", imUser.getUserLoggedFrom());
			values.put("`" + userstatus + "`", imUser.getUserStatus());
			values.put("`" + usermessage + "`", imUser.getUserMessage());

			database.insertOrThrow(table_im_list, null, values);

		} catch (Exception e) {
		}
	}

	/**
	 * Update Im messageID by old Id
	 *
	 * @param oldMsgID
	 * @param newMsgID
	 */
	public synchronized void updateMessageIdIM(String oldMsgID, String newMsgID, int state) {

		// Replaces the messageid of the one-to-one message that holds oldMsgID and sets its tick
		// state. If newMsgID already exists, the UNIQUE constraint makes update throw, and nothing
		// here catches it.
		SQLiteDatabase DB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("`" + messageid + "`", newMsgID);
		values.put("`" + tickstate + "`", state);

		// Matching on the old id means a second call with the same oldMsgID updates nothing,
		// because the row now carries newMsgID.
		int affectedRows = DB.update(table_single_message, values, messageid + "=?", new String[] { String.valueOf(oldMsgID) });
		Log.d("Single chat Db", "updated rows : " + affectedRows);
	}
	/**
	 * Get Im Last messageId (fromuser | touser)
	 *
	 * @param fromId
	 * @return
	 */

	public synchronized String getIMLastMessageId(long fromId, long touserId) {

		// Finds messages in either direction between the two users, sorted ascending by messageid,
		// and returns the first row's id, which is the smallest. Example: ids 5, 9 and 12 give
		// "5". It returns "" when there are none and null only after a caught exception.
		SQLiteDatabase DB = this.getWritableDatabase();
		Cursor cursor = null;
		String messageID = "";
		String query = "Select * from " + table_single_message + " where " + "(`" + from + "` =" + fromId + "  AND `"
				+ to + "` =" + touserId + " ) OR (`" + to + "` =" + fromId + "  AND `" + from + "` =" + touserId
				+ " ) order by " + messageid;

		try {
			cursor = DB.rawQuery(query, null);
			cursor.moveToFirst();
			if(cursor.getCount()>0)
			{
			cursor.moveToFirst();
			messageID = cursor.getString(cursor.getColumnIndex(messageid));
			
			}
			return messageID;

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * storing each im in local db
	 *
	 * @param chatMessage
	 * @return
	 */
	public synchronized int insertOneOnOneMessage(SingleChatMessage chatMessage) {

		// Returns how many rows already had this messageid: 0 when the message was inserted, or
		// when the insert threw, and 1 when it was already stored. The UNIQUE constraint keeps the
		// count at 0 or 1. Exceptions from the lookup are ignored and also give 0.
		SQLiteDatabase DB = this.getWritableDatabase();
		Cursor cursor = null;

		String messageIdstr = chatMessage.getMessageId();

		int count = 0;
		try {
			// The id is bound as text against the INTEGER messageid column; SQLite's column
			// affinity converts numeric text, so "42" matches a stored 42.
			cursor = DB.rawQuery("Select * from " + table_single_message + " where " + messageid + " =?",
					new String[] { String.valueOf(messageIdstr) });
			count = cursor.getCount();
			if (count <= 0) {
				try {
					ContentValues values = new ContentValues();
					values.put("`" + messageid + "`", chatMessage.getMessageId());
					values.put("`" + message + "`", chatMessage.getMessage());
					values.put("`" + self + "`", chatMessage.getIsMyMessage());
					values.put("`" + messagetype + "`", chatMessage.getMessageType());
					values.put("`" + tickstate + "`", chatMessage.getTickStatus());
					values.put("`" + time + "`", chatMessage.getTimestamp());
					values.put("`" + from + "`", chatMessage.getFrom());
					values.put("`" + to + "`", chatMessage.getTo());
					values.put("`" + thumbnail + "`", chatMessage.getThumbnail());
					values.put("`" + isDownloaded + "`", chatMessage.getIsDoawnload());
					values.put("`" + localPath + "`", chatMessage.getLocalPath());
					values.put("`" + isRead + "`", chatMessage.getIsRead());

					DB.insertOrThrow(table_single_message, null, values);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					// The inner finally closes the cursor on the insert path, and the else branch
					// closes it when the message already exists.
					if (cursor != null)
						cursor.close();
				}
			} else {
				cursor.close();
			}

		} catch (Exception e) {

		}
		return count;

	}

	/**
	 *
	 * Get All 121 messages by fromUserId and toUserId
	 *
	 * @param fromId
	 * @param toUserId
	 * @return
	 */
	public synchronized ArrayList<SingleChatMessage> getAllMessages(long fromId, long toUserId) {
		// Returns the whole conversation between the two users in both directions, ordered
		// ascending by messageid. It returns null after a caught exception.
		Cursor cursor = null;
		SQLiteDatabase DB = this.getWritableDatabase();

		String query = "Select * from " + table_single_message + " where " + "(`" + from + "` =" + fromId + "  AND `"
				+ to + "` =" + toUserId + " ) OR (`" + to + "` =" + fromId + "  AND `" + from + "` =" + toUserId
				+ " ) order by " + messageid;

		try {
			cursor = DB.rawQuery(query, null);
			cursor.moveToFirst();
			ArrayList<SingleChatMessage> dataList = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				SingleChatMessage obj = new SingleChatMessage();

				obj.setFrom((cursor.getString(cursor.getColumnIndex(from))));
				obj.setTo(cursor.getString(cursor.getColumnIndex(to)));
				obj.setTickStatus(cursor.getInt(cursor.getColumnIndex(tickstate)));
				// The self column is read as text and compared with "1", matching how it was
				// written as 1 or 0.
				obj.setIsMyMessage(cursor.getString(cursor.getColumnIndex(self)).equals("1"));
				obj.setMessageType(cursor.getString(cursor.getColumnIndex(messagetype)));
				obj.setTimestamp(cursor.getString(cursor.getColumnIndex(time)));
				obj.setMessage(cursor.getString(cursor.getColumnIndex(message)));
				obj.setMessageId(cursor.getString(cursor.getColumnIndex(messageid)));
				obj.setThumbnail(cursor.getString(cursor.getColumnIndex(thumbnail)));
				obj.setIsDoawnload(cursor.getInt(cursor.getColumnIndex(isDownloaded)));
				obj.setLocalPath(cursor.getString(cursor.getColumnIndex(localPath)));
				obj.setIsRead(cursor.getInt(cursor.getColumnIndex(isRead)));

				dataList.add(obj);
				cursor.moveToNext();
			}
			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * update all is red
	 * @param value
	 */
	public synchronized void updateIMisRead(int value) {

		// No WHERE clause: isRead is set on every one-to-one message in every conversation.
		SQLiteDatabase DB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("`" + isRead + "`", value);
		int affectedRows = DB.update(table_single_message, values, null, null);
		Log.d("IM isRead", "rows : " + affectedRows);

	}


	/**
	 * update im is red by isRead
	 * @param value
	 * @param userID
	 * @param lastMessageId
	 */
	public synchronized void updateIMisReadByUserId(int value, long userID, long lastMessageId) {

		// Only rows sent by userID are changed, in every conversation; messages sent to that user
		// keep their flag.
		SQLiteDatabase DB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("`" + isRead + "`", value);
		int affectedRows = DB.update(table_single_message, values, "`" + from + "`" + "= " + userID, null);
		Log.d("IM isRead", "rows : " + affectedRows);
	}


	/**
	 * get total unread Im messages count
	 *
	 * @return
	 */
	public synchronized int getAllUnReadIMMessages() {
		// Counts every unread one-to-one message; rows with NULL isRead are not counted, and the
		// ORDER BY does not affect the count.
		Cursor cursor = null;
		SQLiteDatabase database = this.getWritableDatabase();
		String query = "Select * from " + table_single_message + " where " + isRead + " = 0  order by " + messageid;
		int unreadCount = 0;
		try {
			cursor = database.rawQuery(query, null);
			unreadCount = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return unreadCount;
	}

	/**
	 * get total unread Im messages count
	 *
	 * @return
	 */
	public synchronized int getAllUnReadIMMessagesByUserId(long fromId) {
		// Counts unread messages sent by one user. The IM list methods call it once per listed
		// user to build each unread badge.
		Cursor cursor = null;
		SQLiteDatabase database = this.getWritableDatabase();
		String query = "Select * from " + table_single_message + " where " + from + " = " + fromId + " and " + isRead + " = 0  order by " + messageid;
		int unreadCount = 0;
		try {
			cursor = database.rawQuery(query, null);
			unreadCount = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return unreadCount;
	}


	/**
	 * Update 121 Image download status
	 * @param value
	 * @param mediaPath
	 * @param msgid
	 */
	public synchronized void updateMediaPath(int value, String mediaPath, String msgid) {

		// Records the download flag and local file path for the message with this messageid; no
		// row changes when the id is not stored.
		SQLiteDatabase DB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("`" + isDownloaded + "`", value);
		values.put("`" + localPath + "`", mediaPath);

		DB.update(table_single_message, values, "`" + messageid + "`" + "=?", new String[] { String.valueOf(msgid) });
	}


	/**
	 * Update all message dtl
	 * @param obj
	 */
	public synchronized void updateMessageDetails(SingleChatMessage obj) {

		// The row is found by obj's own messageid, so the messageid written back is the same one
		// and cannot change an id. isRead is not written, so the stored read flag is kept.
		SQLiteDatabase DB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("`" + messageid + "`", obj.getMessageId());
		values.put("`" + message + "`", obj.getMessage());
		values.put("`" + self + "`", obj.getIsMyMessage());
		values.put("`" + messagetype + "`", obj.getMessageType());
		values.put("`" + tickstate + "`", obj.getTickStatus());
		values.put("`" + time + "`", obj.getTimestamp());
		values.put("`" + from + "`", obj.getFrom());
		values.put("`" + to + "`", obj.getTo());
		values.put("`" + thumbnail + "`", obj.getThumbnail());
		values.put("`" + isDownloaded + "`", obj.getIsDoawnload());
		values.put("`" + localPath + "`", obj.getLocalPath());

		DB.update(table_single_message, values, "`" + messageid + "`" + "=?",
				new String[] { String.valueOf(obj.getMessageId()) });
	}


	/**
	 * get message deatisl by id
	 * @param msgid
	 * @return
	 */
	public synchronized SingleChatMessage getMessageDetails(String msgid) {

		// Looks the message up by the row's id column, not by messageid, despite the parameter's
		// name. localPath and isRead are not copied into the result. It returns null when no row
		// matches or an exception is caught.
		SQLiteDatabase DB = this.getWritableDatabase();
		Cursor cursor = null;
		String query = "Select * from " + table_single_message + " where `" + id + "` =?";

		try {
			cursor = DB.rawQuery(query, new String[] { String.valueOf(msgid) });
			if (cursor != null && cursor.getCount() > 0) {
				// dumpCursor prints every row to standard output and puts the cursor back where it
				// was, so the moveToFirst that follows is still needed.
				DatabaseUtils.dumpCursor(cursor);
				cursor.moveToFirst();

				SingleChatMessage obj = new SingleChatMessage();

				obj.setFrom((cursor.getString(cursor.getColumnIndex(from))));
				obj.setTo(cursor.getString(cursor.getColumnIndex(to)));
				obj.setTickStatus(cursor.getInt(cursor.getColumnIndex(tickstate)));
				obj.setIsMyMessage(cursor.getString(cursor.getColumnIndex(self)).equals("1"));
				obj.setMessageType(cursor.getString(cursor.getColumnIndex(messagetype)));
				obj.setTimestamp(cursor.getString(cursor.getColumnIndex(time)));
				obj.setMessage(cursor.getString(cursor.getColumnIndex(message)));
				obj.setMessageId(cursor.getString(cursor.getColumnIndex(messageid)));
				obj.setThumbnail(cursor.getString(cursor.getColumnIndex(thumbnail)));
				obj.setIsDoawnload(cursor.getInt(cursor.getColumnIndex(isDownloaded)));

				return obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;

	}


	/**
	 * Store chatroom message instances
	 * @param obj
	 * @return
	 */
	public synchronized long insertChatroomMessage(ChatroomChatMessage obj) {

		// Returns 0 when the message was new, even if the insert then failed, and 1 when a row
		// with the same messageid and chatroomId was already stored. The self flag is written as
		// the text "1" or "0".
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = null;
		long alreadyStored = 0;

		String messageID = obj.getMessage_id();
		String channelID = obj.getChatroomid();
		Boolean isSelf = obj.getIsMyMessage();
		obj.getMessagetype();

		String self_status="";
		// A null getIsMyMessage throws NullPointerException when it is unboxed here, before any
		// query runs.
		if(isSelf)
			self_status = "1";
		else
			self_status = "0";


		cursor = database.rawQuery("Select * from " + table_chatroom_message + " where " + messageid + " = ?"
				+ " and " + chatroomid + " = ?",
				new String[] { String.valueOf(messageID), String.valueOf(channelID) });

		int count = cursor.getCount();
		if (count <= 0) {
			try {
				ContentValues values = new ContentValues();

				values.put("`" + messageid + "`", obj.getMessage_id());
				values.put("`" + message + "`", obj.getMessage());

				values.put("`" + self + "`", self_status);
				values.put("`" + messagetype + "`", obj.getMessagetype());
				values.put("`" + time + "`", obj.getTimestamp());
				values.put("`" + from + "`", obj.getFrom());
				values.put("`" + tickstate + "`", obj.getTickStatus());
				values.put("`" + username + "`", obj.getUserName());
				values.put("`" + chatroomid + "`", obj.getChatroomid());
				values.put("`" + isDownloaded + "`", obj.getIsDownload());
				values.put("`" + isRead + "`", obj.getIsRead());
				values.put("`" + userType + "`", obj.getUserType());
				values.put("`" + isLike + "`", obj.getIsLike());
				values.put("`" + totalLikes + "`", obj.getTotalLikes());
				values.put("`" + avatar + "`", obj.getAvatar());

				// The row is inserted inside the log call's argument. Removing or changing this
				// logging line also removes the insert.
				MyLog.ShowELog("Room db inserted", database.insertOrThrow(table_chatroom_message, null, values) + "");

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} else {
			alreadyStored = 1;
			cursor.close();
		}
		return alreadyStored;
	}

	/**
	 *
	 * Get chatroom messages
	 * @param chatroom_id
	 * @return
	 */
	public synchronized ArrayList<ChatroomChatMessage> getAllChatroomMessage(long chatroom_id) {
		// Returns the room's messages with no ORDER BY, filling sender, room, self flag, type,
		// time, text, id, user name and tick state; avatar, like fields and userType are not
		// filled.
		Cursor cursor = null;

		SQLiteDatabase database = this.getWritableDatabase();
		// chatroomId is INTEGER in chatroom_message, so comparing it with the unquoted room number
		// is a plain numeric comparison.
		String query = "Select * from " + table_chatroom_message + " where " + chatroomid + " =" + chatroom_id;

		try {
			cursor = database.rawQuery(query, null);

			cursor.moveToFirst();
			ArrayList<ChatroomChatMessage> dataList = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				ChatroomChatMessage obj = new ChatroomChatMessage();

				obj.setFrom(cursor.getString(cursor.getColumnIndex(from)));
				obj.setChatroomid(cursor.getString(cursor.getColumnIndex(chatroomid)));
				obj.setIsMyMessage(cursor.getString(cursor.getColumnIndex(self)).equals("1"));
				obj.setMessagetype(cursor.getString(cursor.getColumnIndex(messagetype)));
				obj.setTimestamp(cursor.getString(cursor.getColumnIndex(time)));
				obj.setMessage(cursor.getString(cursor.getColumnIndex(message)));
				obj.setMessage_id(cursor.getString(cursor.getColumnIndex(messageid)));
				obj.setUserName(cursor.getString(cursor.getColumnIndex(username)));
				obj.setTickStatus(cursor.getInt(cursor.getColumnIndex(tickstate)));
				dataList.add(obj);
				cursor.moveToNext();
			}

			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}


	/**
	 * get total unread room messages count
	 *
	 * @return
	 */
	public synchronized int getAllUnReadRoomMessages(long roomID) {
		Cursor cursor = null;
		SQLiteDatabase database = this.getWritableDatabase();
		// Counts unread messages of one room; rows with NULL isRead are not counted.
		String query = "Select * from " + table_chatroom_message + " where " + chatroomid + " = " + roomID + " and " + isRead + " = 0  order by " + messageid;
		int unreadCount = 0;
		try {
			cursor = database.rawQuery(query, null);
			unreadCount = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return unreadCount;
	}


	/**
	 * Get Chatroom Last messageId ( channelId)
	 *
	 * @param channelId
	 * @return
	 */
	public synchronized String getChatroomLastMessageId(long channelId) {

		// Sorted ascending by messageid, so the value returned is the room's smallest messageid.
		// It returns "" when the room has no messages and null after a caught exception.
		SQLiteDatabase DB = this.getWritableDatabase();
		Cursor cursor = null;
		String messageID = "";
		String query = "Select * from " + table_chatroom_message + " where " + chatroomid + " =" + channelId + " order by "
				+ messageid;

		try {
			cursor = DB.rawQuery(query, null);
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				messageID = cursor.getString(cursor.getColumnIndex(messageid));
			}
			return messageID;

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 *
	 * get chatroom messages ordered by message id
	 *
	 * @param chatroom_id
	 * @return
	 */
	public synchronized ArrayList<ChatroomChatMessage> getChatroomMessageByLimitOrder(long chatroom_id) {

		// Returns every message of the room ordered ascending by messageid, with no row limit.
		// Unlike getAllChatroomMessage it also fills avatar, like status, like total and userType.
		SQLiteDatabase database = this.getWritableDatabase();

		String query = "Select * from " + table_chatroom_message + " where " + chatroomid + " =" + chatroom_id + " order by "
				+ messageid;

		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			ArrayList<ChatroomChatMessage> dataList = new ArrayList<>();
			while (!cursor.isAfterLast()) {

				ChatroomChatMessage obj = new ChatroomChatMessage();

				obj.setFrom((cursor.getString(cursor.getColumnIndex(from))));
				obj.setChatroomid(cursor.getString(cursor.getColumnIndex(chatroomid)));
				obj.setIsMyMessage(cursor.getString(cursor.getColumnIndex(self)).equals("1"));
				obj.setMessagetype(cursor.getString(cursor.getColumnIndex(messagetype)));
				obj.setTimestamp(cursor.getString(cursor.getColumnIndex(time)));
				obj.setMessage(cursor.getString(cursor.getColumnIndex(message)));
				obj.setMessage_id(cursor.getString(cursor.getColumnIndex(messageid)));
				obj.setAvatar(cursor.getString(cursor.getColumnIndex(avatar)));
				obj.setIsLike(cursor.getInt(cursor.getColumnIndex(isLike)));
				obj.setTotalLikes(cursor.getInt(cursor.getColumnIndex(totalLikes)));
				obj.setUserName(cursor.getString(cursor.getColumnIndex(username)));
				obj.setTickStatus(cursor.getInt(cursor.getColumnIndex(tickstate)));
				obj.setUserType(cursor.getString(cursor.getColumnIndex(userType)));

				dataList.add(obj);
				cursor.moveToNext();
			}

			return dataList;

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}
		return null;
	}


	/**
	 * get chatroom msgs by Teacher///
	 * @param chatroom_id
	 * @return
	 */
	public synchronized ArrayList<ChatroomChatMessage> getRoomMsgByTeacher(long chatroom_id) {
		// Keeps rows whose username is 'Me' or whose userType is 'teacher', ordered by the time
		// text. Messages of type "17" are dropped in Java after they are read.
		Cursor cursor = null;
		SQLiteDatabase database = this.getWritableDatabase();
		String query = "Select * from " + table_chatroom_message + " where " + chatroomid + " = " + chatroom_id+ " and ( "+username+" = 'Me' or "+userType+" = 'teacher' ) order by "+time;

		try {
			cursor = database.rawQuery(query, null);

			cursor.moveToFirst();
			ArrayList<ChatroomChatMessage> dataList = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				ChatroomChatMessage obj = new ChatroomChatMessage();

				obj.setFrom(cursor.getString(cursor.getColumnIndex(from)));
				obj.setChatroomid(cursor.getString(cursor.getColumnIndex(chatroomid)));
				obj.setIsMyMessage(cursor.getString(cursor.getColumnIndex(self)).equals("1"));
				obj.setMessagetype(cursor.getString(cursor.getColumnIndex(messagetype)));
				obj.setTimestamp(cursor.getString(cursor.getColumnIndex(time)));
				obj.setMessage(cursor.getString(cursor.getColumnIndex(message)));
				obj.setMessage_id(cursor.getString(cursor.getColumnIndex(messageid)));
				obj.setAvatar(cursor.getString(cursor.getColumnIndex(avatar)));
				obj.setIsLike(cursor.getInt(cursor.getColumnIndex(isLike)));
				obj.setTotalLikes(cursor.getInt(cursor.getColumnIndex(totalLikes)));
				obj.setUserName(cursor.getString(cursor.getColumnIndex(username)));
				obj.setTickStatus(cursor.getInt(cursor.getColumnIndex(tickstate)));
				obj.setUserType(cursor.getString(cursor.getColumnIndex(userType)));

				if (!obj.getMessagetype().equals("17")) {
					dataList.add(obj);
				}
				cursor.moveToNext();
			}

			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}


	/**
	 * Update jams is red
	 * @param isRead
	 */
	public synchronized void updateJamsisRead(int isRead) {

		// No WHERE clause: isRead is set on every chatroom message in every room.
		SQLiteDatabase DB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The parameter isRead hides the column constant of the same name, so the class name is
		// needed to reach the column name.
		values.put("`" + DatabaseHandler.isRead + "`", isRead);
		int rowUpdate = DB.update(table_chatroom_message, values, null, null);
		Log.d("Notification isRead", "rows : " + rowUpdate);

	}


	/**
	 * Update message Id Jams / group message
	 * @param messageTime
	 * @param roomMsgId
	 */
	public synchronized void updateMessageIdJams(String messageTime, String roomMsgId, int tickState) {

		// Rows are found by their exact time text in every room. Example: two messages stored with
		// the same time string both receive roomMsgId and tickState.
		SQLiteDatabase DB = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("`" + messageid + "`", roomMsgId);
		values.put("`" + tickstate + "`", tickState);

		int rowUpdate = DB.update(table_chatroom_message, values, time + "=?", new String[] { String.valueOf(messageTime) });
		MyLog.ShowELog("Single chat Db", "updated rows : " + rowUpdate);
	}


	/**
	 * Update Jams liked status
	 * @param like_status
	 * @param total_likes
	 * @param roomMsgId
	 */
	public synchronized void updateLikesJams(int like_status,int total_likes, int roomMsgId) {

		// Matches messageid in every room, because the WHERE clause has no chatroomId, so one id
		// used in two rooms updates both rows.
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("`" + isLike + "`", like_status);
		values.put("`" + totalLikes + "`", total_likes);

		int rowUpdate = database.update(table_chatroom_message, values, messageid  + " = " + roomMsgId, null);
		MyLog.ShowELog("table_chatroom_message", "updated rows : " + rowUpdate);
	}

	//************************************************************************************
	//************************************************************************************
	//******************************** CHATROOM USERS ***********************************
	//************************************************************************************
	//************************************************************************************


	/**
	 * storing single chatroom user list in local
	 *
	 * @param chatUser
	 * @return
	 */

	public synchronized int insertChatroomUsers(ChatroomUsersModel chatUser) {

		// username and userimage are NOT NULL, so a user without a name or image makes
		// insertOrThrow throw. The exception is printed and no row is written.
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = null;

		String userId = chatUser.getUserid();

		// Duplicates are checked on (userid, chatroomid), so the same user may be stored once per
		// room.
		cursor = database.rawQuery("Select * from " + table_chatroom_users + " where " + userid + " = ?"
				+ " and " + chatroomid + " = ?",
				new String[] { String.valueOf(userId), String.valueOf(chatUser.getChatroomid()) });
		int count = cursor.getCount();
		if (count <= 0) {

			try {
				ContentValues values = new ContentValues();

				values.put("`" + userid + "`", userId);
				values.put("`" + username + "`", chatUser.getUserName());
				values.put("`" + userimage + "`", chatUser.getUserImage());
				values.put("`" + chatroomid + "`", chatUser.getChatroomid());
				values.put("`" + userType + "`", chatUser.getUserType());

				long rowId = database.insertOrThrow(table_chatroom_users, null, values);
				MyLog.ShowELog("Insert roomusers in db ", rowId + "");


			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} else {
			cursor.close();
		}
		// Returns 0 when the user was new (even if the insert failed), or the number of existing
		// rows for that userid in that room.
		return count;
	}

	/**
	 *
	 * get the users of a chatroom
	 *
	 * @param channelId
	 *
	 * @return
	 */
	public synchronized ArrayList<ChatroomUsersModel> getChatroomUsers(long channelId) {

		// Returns the room's members in stored order. chatroomId is TEXT here, so SQLite compares
		// the number as text: 42 matches '42' but not '042'.
		SQLiteDatabase DB = this.getWritableDatabase();
		Cursor cursor = null;
		String query = "Select * from " + table_chatroom_users + " where " + chatroomid + " =" + channelId;

		try {
			cursor = DB.rawQuery(query, null);
			cursor.moveToFirst();

			ArrayList<ChatroomUsersModel> dataList = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				String userIDD = cursor.getString(cursor.getColumnIndex(userid));
				String userNamed = cursor.getString(cursor.getColumnIndex(username));
				String userImages = cursor.getString(cursor.getColumnIndex(userimage));
				String roomID = cursor.getString(cursor.getColumnIndex(chatroomid));
				String userTypes = cursor.getString(cursor.getColumnIndex(userType));

				ChatroomUsersModel obj = new ChatroomUsersModel(userIDD, userNamed, userImages, roomID);

				dataList.add(obj);
				cursor.moveToNext();
			}

			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;

	}


	/**
	 * Get chatroom users sorted by name, with a header entry before each new first letter
	 * @param roomID chatroom id
	 * @return
	 */
	public synchronized ArrayList<ChatroomUsersModel> getroomUsersBySections(long roomID) {

		// Example: the names ann, Bob and bea sort as ANN, BEA, BOB, giving header A, ann, header
		// B, bea, Bob. A header entry copies the first user's id, name and image, not the
		// userType.
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = null;
		String query = "Select * from " + table_chatroom_users + " where " + chatroomid + " =" + roomID+" order by UPPER("+username+")";

		try {
			cursor = database.rawQuery(query, null);
			cursor.moveToFirst();

			ArrayList<ChatroomUsersModel> dataList = new ArrayList<>();

			String startLetter;
			String seenLetters = ",";

			while (!cursor.isAfterLast()) {
				String user_id = cursor.getString(cursor.getColumnIndex(userid));
				String roomuser_name = cursor.getString(cursor.getColumnIndex(username));
				String roomuser_img = cursor.getString(cursor.getColumnIndex(userimage));
				String roomuser_roomId = cursor.getString(cursor.getColumnIndex(chatroomid));
				String roomuser_userType = cursor.getString(cursor.getColumnIndex(userType));

				ChatroomUsersModel sections = new ChatroomUsersModel();
				// A stored empty username throws StringIndexOutOfBoundsException here, and the
				// catch then makes the whole call return null.
				startLetter = roomuser_name.substring(0, 1).toUpperCase();

				// seenLetters starts and ends with a comma, so contains(",A,") tests exactly one
				// letter. Because every seen letter is remembered, each letter gets at most one
				// header, even when names with that letter are not next to each other. That can
				// happen because SQLite UPPER folds only ASCII, while toUpperCase folds all
				// letters.
				if (!seenLetters.contains("," + startLetter + ",")) {
					seenLetters = seenLetters + startLetter + ",";

					sections.setUserStartLetter(startLetter);
					ChatroomUsersModel postmodel = new ChatroomUsersModel();
					postmodel.setUserid(user_id);
					postmodel.setChatroomid(roomuser_roomId);
					postmodel.setUserName(roomuser_name);
					postmodel.setUserImage(roomuser_img);

					postmodel.setUserStartLetter(startLetter);
					postmodel.setHeader(true);
					dataList.add(postmodel);
				}

				ChatroomUsersModel postmodel = new ChatroomUsersModel();
				postmodel.setUserid(user_id);
				postmodel.setChatroomid(roomuser_roomId);
				postmodel.setUserName(roomuser_name);
				postmodel.setUserImage(roomuser_img);
				postmodel.setUserType(roomuser_userType);
				dataList.add(postmodel);

				cursor.moveToNext();
			}

			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;

	}



	/**
	 * Get chatroom teachers
	 * @param roomID
	 * @return
	 */
	public synchronized ArrayList<ChatroomUsersModel> getroomTeachers(long roomID, String user_type) {
		// Returns the room members whose userType equals user_type, in stored order; the caller
		// chooses the type, since the SQL does not fix it to teachers.
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = null;
		String query = "Select * from " + table_chatroom_users + " where " + chatroomid + " =" + roomID+" and "+userType+" = ?";

		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(user_type) });
			cursor.moveToFirst();

			ArrayList<ChatroomUsersModel> dataList = new ArrayList<>();
			while (!cursor.isAfterLast()) {

				String user_id = cursor.getString(cursor.getColumnIndex(userid));
				String roomuser_name = cursor.getString(cursor.getColumnIndex(username));
				String roomuser_img = cursor.getString(cursor.getColumnIndex(userimage));
				String roomuser_roomId = cursor.getString(cursor.getColumnIndex(chatroomid));
				String roomuser_ser_type = cursor.getString(cursor.getColumnIndex(userType));

				ChatroomUsersModel model = new ChatroomUsersModel();
				model.setUserid(user_id);
				model.setChatroomid(roomuser_roomId);
				model.setUserName(roomuser_name);
				model.setUserImage(roomuser_img);
				model.setUserType(roomuser_ser_type);
				dataList.add(model);

				cursor.moveToNext();
			}

			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;

	}



	/**
	 * Get chatroom users of the given user type
	 * @param roomID chatroom id
	 * @return
	 */
	public synchronized ArrayList<ChatroomUsersModel> getroomTopChatters(long roomID, String user_type) {

		// Runs the same query and mapping as getroomTeachers, so both return the same list for the
		// same room and type.
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = null;
		String query = "Select * from " + table_chatroom_users + " where " + chatroomid + " =" + roomID+" and "+ userType +" = ?";

		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(user_type) });
			cursor.moveToFirst();

			ArrayList<ChatroomUsersModel> dataList = new ArrayList<>();
			while (!cursor.isAfterLast()) {
				String user_id = cursor.getString(cursor.getColumnIndex(userid));
				String roomuser_name = cursor.getString(cursor.getColumnIndex(username));
				String roomuser_img = cursor.getString(cursor.getColumnIndex(userimage));
				String roomuser_roomId = cursor.getString(cursor.getColumnIndex(chatroomid));
				String roomuser_ser_type = cursor.getString(cursor.getColumnIndex(userType));

				ChatroomUsersModel model = new ChatroomUsersModel();
				model.setUserid(user_id);
				model.setChatroomid(roomuser_roomId);
				model.setUserName(roomuser_name);
				model.setUserImage(roomuser_img);
				model.setUserType(roomuser_ser_type);
				dataList.add(model);

				cursor.moveToNext();
			}

			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;

	}



	//************************************************************************************
	//************************************************************************************
	//******************************** IM USERS LIST ************************************
	//************************************************************************************
	//************************************************************************************

	/**
	 * Storing single Im user list in local
	 *
	 * @param chatUser
	 * @return
	 */
	public synchronized long insertChatOnlineUsers(OnlinelIstModel chatUser) {
		// Returns the new row id when the user was absent, the number of existing rows when
		// present, and 0 when the insert threw. An existing row is not updated here;
		// updatChatOnlineUsers does that.
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = null;

		// Integer.valueOf runs outside the try, so a non-numeric user id throws
		// NumberFormatException to the caller before anything is stored.
		int userID = Integer.valueOf(chatUser.getUserId());

		cursor = database.rawQuery("Select * from " + table_chat_online_users + " where " + userid + " = " + userID, null);
		long count = cursor.getCount();
		if (count <= 0) {

			try {
				ContentValues values = new ContentValues();

				values.put("`" + userid + "`", userID);
				// The name is trimmed before storing; a null name throws NullPointerException
				// inside the try, which is printed, and no row is written.
				values.put("`" + username + "`", chatUser.getUserName().trim());
				values.put("`" + userimage + "`", chatUser.getUserImage());
				values.put("`" + userLoggedFrom + "`", chatUser.getUserLoggedFrom());
				values.put("`" + userStatus + "`", chatUser.getUserStatus());
				values.put("`" + userMessage + "`", chatUser.getUserMessage());
				values.put("`" + channel + "`", chatUser.getChannel());
				values.put("`" + userType + "`", chatUser.getUserType());
				values.put("`" + channel + "`", chatUser.getChannel());
				values.put("`" + userType + "`", chatUser.getUserType());
				values.put("`" + time + "`", chatUser.getTime());
				values.put("`" + isChat + "`", chatUser.getIsChat());
				values.put("`" + message + "`", chatUser.getLastMsg());

				count = database.insertOrThrow(table_chat_online_users, null, values);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} else {
			cursor.close();
		}
		return count;
	}

	/**
	 * get im useer names by Id
	 * @param userId
	 * @return
	 */
	public synchronized String getImUserName(int userId) {

		// Returns the trimmed name of the last row with this userid, null when none matches, and
		// null when the stored name is NULL, because trim then throws into the catch.
		SQLiteDatabase database = this.getWritableDatabase();
		String query = "Select * from " + table_chat_online_users + " where " + userid + " = " + userId;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			ArrayList<OnlinelIstModel> dataList = new ArrayList<>();

			String chatuserName = null;
			while (!cursor.isAfterLast()) {

				chatuserName = cursor.getString(cursor.getColumnIndex(username)).trim();
				cursor.moveToNext();
			}
			return chatuserName;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;

	}

	/**
	 * get IM users that have chats, latest first
	 * @return
	 */
	public synchronized ArrayList<OnlinelIstModel> getImUsersByLatestChats() {
		// Lists users whose isChat is '1', newest time text first. Each unread count is computed
		// afresh from single_message, which adds one query per listed user, instead of using the
		// stored unReadMsg column.
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = null;
		String query = "Select * from " + table_chat_online_users + " where " + isChat + " = '1' "+" order by "+time+" desc";

		try {
			cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			ArrayList<OnlinelIstModel> dataList = new ArrayList<>();

			while (!cursor.isAfterLast()) {

				String channelType = cursor.getString(cursor.getColumnIndex(username));
				String chatuserId = cursor.getString(cursor.getColumnIndex(userid));
				String chatuserName = cursor.getString(cursor.getColumnIndex(username)).trim();
				String chatuserImage = cursor.getString(cursor.getColumnIndex(userimage));
				String chatuserLoggedFrom = cursor.getString(cursor.getColumnIndex(userLoggedFrom));
				String chatuserStatus = cursor.getString(cursor.getColumnIndex(userStatus));
				String chatuserMessage = cursor.getString(cursor.getColumnIndex(userMessage));
				String ch_channel = cursor.getString(cursor.getColumnIndex(channel));
				String timedate = cursor.getString(cursor.getColumnIndex(time));
				int msgsUnRead = cursor.getInt(cursor.getColumnIndex(unReadMsg));
				String last_msg = cursor.getString(cursor.getColumnIndex(message));
				OnlinelIstModel chatuserObj = new OnlinelIstModel(chatuserId, chatuserName, chatuserImage, chatuserLoggedFrom, chatuserStatus, chatuserMessage, ch_channel);
				chatuserObj.setTime(timedate);

				// Long.valueOf parses the userid text. A non-numeric value throws into the catch,
				// and the whole list comes back null.
				int notifyCount = getAllUnReadIMMessagesByUserId(Long.valueOf(chatuserId));
				chatuserObj.setUnReadMsgs(notifyCount);
				chatuserObj.setLastMsg(last_msg);
				dataList.add(chatuserObj);

				cursor.moveToNext();
			}

			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;

	}

	/**
	 * get the IM users of the given user type
	 * @return
	 */
	public synchronized ArrayList<OnlinelIstModel> getImUsersByType(String usertype) {
		SQLiteDatabase database = this.getWritableDatabase();
		// Ordered by username with SQLite's default binary collation, so uppercase names sort
		// before lowercase ones: Zed comes before amy.
		String query = "Select * from " + table_chat_online_users +" where " + userType + " = ? order by "+username+" ASC";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(query, new String[] { String.valueOf(usertype) });
			cursor.moveToFirst();
			ArrayList<OnlinelIstModel> dataList = new ArrayList<>();

			while (!cursor.isAfterLast()) {

				String channelType = cursor.getString(cursor.getColumnIndex(username));
				String chatuserId = cursor.getString(cursor.getColumnIndex(userid));
				String chatuserName = cursor.getString(cursor.getColumnIndex(username)).trim();
				String chatuserImage = cursor.getString(cursor.getColumnIndex(userimage));
				String chatuserLoggedFrom = cursor.getString(cursor.getColumnIndex(userLoggedFrom));
				String chatuserStatus = cursor.getString(cursor.getColumnIndex(userStatus));
				String chatuserMessage = cursor.getString(cursor.getColumnIndex(userMessage));
				String ch_channel = cursor.getString(cursor.getColumnIndex(channel));

				OnlinelIstModel chatuserObj = new OnlinelIstModel(chatuserId, chatuserName, chatuserImage, chatuserLoggedFrom, chatuserStatus, chatuserMessage, ch_channel);

				int notifyCount = getAllUnReadIMMessagesByUserId(Long.valueOf(chatuserId));
				chatuserObj.setMsgsUnRead(notifyCount);

				dataList.add(chatuserObj);

				cursor.moveToNext();
			}

			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;

	}

	/**
	 * get all the chat online list
	 * @return
	 */
	public synchronized ArrayList<OnlinelIstModel> getChatOnlineUsers() {
		// Returns users whose status is 'available' first, then all others, each group sorted by
		// name. A row whose userStatus is NULL fails both = 'available' and != 'available', so it
		// is in neither group.
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = null;
		String query = "Select * from " + table_chat_online_users +" where " + userStatus + " = 'available' order by "+username+" ASC";

		try {
			cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			ArrayList<OnlinelIstModel> dataList = new ArrayList<>();

			while (!cursor.isAfterLast()) {

				String channelType = cursor.getString(cursor.getColumnIndex(username));
				String chatuserId = cursor.getString(cursor.getColumnIndex(userid));
				String chatuserName = cursor.getString(cursor.getColumnIndex(username)).trim();
				String chatuserImage = cursor.getString(cursor.getColumnIndex(userimage));
				String chatuserLoggedFrom = cursor.getString(cursor.getColumnIndex(userLoggedFrom));
				String chatuserStatus = cursor.getString(cursor.getColumnIndex(userStatus));
				String chatuserMessage = cursor.getString(cursor.getColumnIndex(userMessage));
				String ch_channel = cursor.getString(cursor.getColumnIndex(channel));

				OnlinelIstModel chatuserObj = new OnlinelIstModel(chatuserId, chatuserName, chatuserImage, chatuserLoggedFrom, chatuserStatus, chatuserMessage, ch_channel);
				int notifyCount = getAllUnReadIMMessagesByUserId(Long.valueOf(chatuserId));
				chatuserObj.setUnReadMsgs(notifyCount);

				dataList.add(chatuserObj);

				cursor.moveToNext();
			}

			// The first cursor is closed before the variable is reused, so the finally block only
			// has to close the second one.
			if (cursor != null) {
				cursor.close();
			}

			 cursor = database.rawQuery("Select * from " + table_chat_online_users +" where " + userStatus + " != 'available' order by "+username+" ASC", null);
			 cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				String channelType = cursor.getString(cursor.getColumnIndex(username));
				String chatuserId = cursor.getString(cursor.getColumnIndex(userid));
				String chatuserName = cursor.getString(cursor.getColumnIndex(username)).trim();
				String chatuserImage = cursor.getString(cursor.getColumnIndex(userimage));
				String chatuserLoggedFrom = cursor.getString(cursor.getColumnIndex(userLoggedFrom));
				String chatuserStatus = cursor.getString(cursor.getColumnIndex(userStatus));
				String chatuserMessage = cursor.getString(cursor.getColumnIndex(userMessage));
				String ch_channel = cursor.getString(cursor.getColumnIndex(channel));

				OnlinelIstModel chatuserObj = new OnlinelIstModel(chatuserId, chatuserName, chatuserImage, chatuserLoggedFrom, chatuserStatus, chatuserMessage, ch_channel);
				int notifyCount = getAllUnReadIMMessagesByUserId(Long.valueOf(chatuserId));
				chatuserObj.setMsgsUnRead(notifyCount);

				dataList.add(chatuserObj);

				cursor.moveToNext();
			}

			return dataList;

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;

	}


	/**
	 * update M Chat Online Users list
	 *
	 * @param chatUser
	 */
	public synchronized void updatChatOnlineUsers(OnlinelIstModel chatUser) {

		// Overwrites the profile fields of every row with this userid and inserts nothing when the
		// user is absent. userType, time, isChat, message and unReadMsg are left as they are. A
		// non-numeric id is caught here and printed.
		try {
			int userID = Integer.valueOf(chatUser.getUserId());
			SQLiteDatabase DB = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("`" + username + "`", chatUser.getUserName());
			values.put("`" + userimage + "`", chatUser.getUserImage());
			values.put("`" + userLoggedFrom + "`", chatUser.getUserLoggedFrom());
			values.put("`" + userStatus + "`", chatUser.getUserStatus());
			values.put("`" + userMessage + "`", chatUser.getUserMessage());
			values.put("`" + channel + "`", chatUser.getChannel());

			DB.update(table_chat_online_users, values, "`" + userid + "`" + "= " + userID, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * update M Chat Online Users list
	 *
	 * @param chatUser
	 */
	public synchronized void updatIMUsersMsgAndCount(OnlinelIstModel chatUser) {

		// Stores the last message, isChat, time and an unread count taken from single_message at
		// the moment of the call. Calling it after the messages are inserted or marked read keeps
		// the stored count in step with them.
		try {
			int userID = Integer.valueOf(chatUser.getUserId());
			SQLiteDatabase DB = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("`" + message + "`", chatUser.getLastMsg());
			values.put("`" + isChat + "`", chatUser.getIsChat());
			values.put("`" + time + "`", chatUser.getTime());
			int notifyCount = getAllUnReadIMMessagesByUserId(userID);
			values.put("`" + unReadMsg + "`", notifyCount);

			DB.update(table_chat_online_users, values, "`" + userid + "`" + "= " + userID, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}




}
