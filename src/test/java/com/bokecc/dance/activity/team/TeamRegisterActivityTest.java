package com.bokecc.dance.activity.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.bokecc.JobTest;
import com.bokecc.basic.location.LocationData;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.activity.LoginActivity;
import com.bokecc.dance.app.GlobalApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TeamRegisterActivityTest extends JobTest {

    // Taps "register", confirms the dialog if one shows, and returns the screen that opens.
    private static String register() throws Exception {
        TeamRegisterActivity activity = start(TeamRegisterActivity.class, new Intent());
        tap(activity.findViewById(R.id.btn_register));
        waitUntil(() -> dialog() != null || shadowOf(activity).peekNextStartedActivity() != null);
        if (dialog() != null) {
            tap(dialog().findViewById(R.id.butnConfirm));
        }
        Intent next = nextStartedActivity(activity);
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void logInWithPhone() throws Exception {
        logIn("13800000001");
        RpcHelper.getInstance(RuntimeEnvironment.getApplication()).activate("0", "");
    }

    @Before
    public void noPositionYet() {
        GlobalApplication.mLocationData = new LocationData();
        GlobalApplication.mLocationProviderGD = null;
    }

    // The device allows location and knows where it is.
    static void locate() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.23);
        location.setLongitude(121.49);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void theTeamHomeListsNearbyTeamsNearestFirst() throws Exception {
        locate();
        TeamRegisterActivity activity = start(TeamRegisterActivity.class, new Intent());
        assertTrue(waitUntil(() -> texts(activity).contains("朝阳晨光舞队") && texts(activity).contains("浦江之声舞队")));
        assertTrue(texts(activity).indexOf("浦江之声舞队") < texts(activity).indexOf("朝阳晨光舞队"));
    }

    @Test
    public void withoutLocationTheTeamHomeOffersTheSettings() throws Exception {
        TeamRegisterActivity activity = start(TeamRegisterActivity.class, new Intent());
        runFor(500);
        tap(activity.findViewById(R.id.tv_open));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStartedActivity(activity).getAction());
    }

    @Test
    public void registeringOpensTheCreateTeamForm() throws Exception {
        logInWithPhone();
        assertEquals(CreateTeamActivity.class.getName(), register());
    }

    // An earlier application is given up after a confirmation, then the form opens.
    @Test
    public void registeringWithAPendingApplicationGivesItUp() throws Exception {
        logInWithPhone();
        RpcClient2.getBasicService2().teamJoin("502").blockingFirst();
        assertEquals(CreateTeamActivity.class.getName(), register());
        assertEquals(0, RpcClient2.getBasicService2().checkInTeamOrNot().blockingFirst().getCode());
    }

    // Logged out, "register" asks for a login, after which a user with a team goes to it.
    @Test
    public void registeringLoggedOutLogsInAndOpensTheUsersTeam() throws Exception {
        TeamRegisterActivity activity = start(TeamRegisterActivity.class, new Intent());
        tap(activity.findViewById(R.id.btn_register));
        Intent login = nextStartedActivity(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn("13800000002");
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
        Intent next = nextStartedActivity(activity);
        assertEquals(TeamDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("501", next.getStringExtra(TeamDetailActivity.PARAM_TEAMID));
    }
}
