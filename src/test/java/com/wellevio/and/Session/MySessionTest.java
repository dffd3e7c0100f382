/*
 * Checks that MySession keeps its values in shared storage rather than in the instance. Values
 * saved through the application's session are read back by a newly constructed MySession on the
 * same Application. clearPref removes the logged-in user id but keeps the stored
 * _messageRegistrationId.
 */
package com.wellevio.and.Session;

import static org.junit.Assert.assertEquals;

import com.wellevio.and.ByDegreeApplication;
import com.wellevio.and.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySessionTest {

    @Before
    public void freshApp() {
        TestServer.fresh();
    }

    @Test
    public void storedValuesAreReadBackByEveryInstanceAndUserIdMarksTheLogin() {
        MySession session = ByDegreeApplication.getSession();
        // An empty string, not null, is what getUserId returns when no user is logged in.
        assertEquals("", session.getUserId());

        session.SaveStringPref(SessionKeys.UserId, "7");
        session.SaveStringPref(SessionKeys.CourseId, "101");
        session.SaveIntPref(SessionKeys._not_id, 3);

        // A separate instance only sees these values if they were written to storage rather than
        // held in fields of the first session.
        MySession other = new MySession(RuntimeEnvironment.getApplication());
        assertEquals("7", other.getUserId());
        assertEquals("101", other.getCourseId());
        // getInt returns a boxed Integer, hence the Integer.valueOf comparison.
        assertEquals(Integer.valueOf(3), other.getInt(SessionKeys._not_id));
    }

    @Test
    public void clearPrefLogsOutButKeepsTheDeviceToken() {
        MySession session = ByDegreeApplication.getSession();
        session.SaveStringPref(SessionKeys.UserId, "7");
        session.SaveStringPref(SessionKeys._messageRegistrationId, "token-1");

        session.clearPref();

        assertEquals("", session.getUserId());
        assertEquals("token-1", session.get(SessionKeys._messageRegistrationId));
    }
}
