/*
 * Exercises the app's SQLite handler under Robolectric in three ways: chatroom messages are
 * inserted and read back per room, a message table left at an older schema version must still
 * accept and return a like count, and chatroom rows are stored once and their child posts listed
 * by course. Every test starts from TestServer.fresh(), and the handler is fetched from
 * ByDegreeApplication.getDb() only after any file that must already be on disk has been written.
 */
package com.wellevio.and.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.TestServer;
import com.wellevio.and.Models.Chatroom;
import com.wellevio.and.Models.ChatroomChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /**
     * Runs before every test; the exact row counts asserted below depend on each test starting
     * without rows from an earlier one.
     */
    @Before
    public void freshApp() {
        TestServer.fresh();
    }

    /**
     * Only the id, room and text vary between messages, so two inserts differ just in the parts
     * the tests check.
     */
    private static ChatroomChatMessage message(String id, String room, String text) {
        ChatroomChatMessage m = new ChatroomChatMessage();
        m.setMessage_id(id);
        m.setChatroomid(room);
        m.setMessage(text);
        m.setIsMyMessage(false);
        m.setMessagetype("10");
        m.setTimestamp("1570000000000");
        m.setFrom("7");
        m.setUserName("Asha");
        return m;
    }

    @Test
    public void roomMessagesAreReadBackInIdOrderAndADuplicateIsRefusedPerRoom() {
        DatabaseHandler db = ByDegreeApplication.getDb();

        // insertChatroomMessage returns 0 when a row is stored and 1 when it is refused. Id 12
        // goes in before id 11 to show that read order does not follow insert order.
        assertEquals(0, db.insertChatroomMessage(message("12", "501", "second")));
        assertEquals(0, db.insertChatroomMessage(message("11", "501", "first")));
        // The same id 12 in room 501 is refused, while id 12 in room 502 below is accepted, so
        // uniqueness holds per room rather than across rooms.
        assertEquals(1, db.insertChatroomMessage(message("12", "501", "again")));
        assertEquals(0, db.insertChatroomMessage(message("12", "502", "other room")));

        // Room 501 comes back with id 11 before id 12, and the refused "again" text has not
        // replaced "second".
        List<ChatroomChatMessage> room = db.getChatroomMessageByLimitOrder(501);
        assertEquals(2, room.size());
        assertEquals("first", room.get(0).getMessage());
        assertEquals("second", room.get(1).getMessage());
        assertEquals(1, db.getChatroomMessageByLimitOrder(502).size());
    }

    @Test
    public void aDatabaseOfAnOlderVersionGetsTheLaterVersionsColumns() {
        // Writes the database file directly, before the handler opens it, with a message table
        // that has no like-count column.
        SQLiteDatabase old = RuntimeEnvironment.getApplication()
                .openOrCreateDatabase(DatabaseHandler.db_name, Context.MODE_PRIVATE, null);
        old.execSQL("create table chatroom_message (id INTEGER PRIMARY KEY AUTOINCREMENT, fromuser INTEGER NOT NULL,"
                + " touser INTEGER, chatroomId INTEGER NOT NULL, message TEXT NOT NULL, download INTEGER, timestamp TEXT,"
                + " userType TEXT, time TEXT NOT NULL, messageid INTEGER NOT NULL, isRead INTEGER, self INTEGER NOT NULL,"
                + " messagetype TEXT NOT NULL, Thumbnail TEXT, localPath TEXT, tickstate INTEGER, username TEXT)");
        // Marks the file as an earlier schema version. The like count of 3 read back below shows
        // the handler added the missing column.
        old.setVersion(4);
        old.close();

        // Fetched only after the old file is written and closed; the assertions rely on the
        // handler opening that file.
        DatabaseHandler db = ByDegreeApplication.getDb();
        ChatroomChatMessage liked = message("11", "501", "liked");
        liked.setTotalLikes(3);
        db.insertChatroomMessage(liked);
        assertEquals(1, db.getChatroomMessageByLimitOrder(501).size());
        assertEquals(3, db.getChatroomMessageByLimitOrder(501).get(0).getTotalLikes());
    }

    @Test
    public void aRoomIsStoredOncePerCourseAndItsPostsAreListed() {
        DatabaseHandler db = ByDegreeApplication.getDb();
        Chatroom parent = new Chatroom();
        parent.setChatroomId("501");
        parent.setCourseId("101");
        parent.setChatroomName("Accounting Basics Jams");
        parent.setIsParent("1");
        // A new room gets a positive row id. Inserting the same room for the same course again
        // returns that id instead of adding a second row.
        long parentId = db.insertChatrooms(parent);
        assertTrue(parentId > 0);
        assertEquals(parentId, db.insertChatrooms(parent));

        Chatroom post = new Chatroom();
        post.setChatroomId("9001");
        post.setCourseId("101");
        post.setSubject("Week 1");
        post.setIsParent("0");
        // The post points at its parent through the local row id returned above, not through the
        // server chatroom id 501.
        post.setParentId(String.valueOf(parentId));
        db.insertChatrooms(post);

        // Only the post is listed for course 101; the parent row, marked isParent "1", is left
        // out.
        List<Chatroom> posts = db.getRoomPostsByCourseId("101");
        assertEquals(1, posts.size());
        assertEquals("9001", posts.get(0).getChatroomId());
    }
}
