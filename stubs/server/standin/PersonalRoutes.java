// Stand-in helpdesk server (the real one can't be had): the engineer's profile, account binding, password, notification settings, feedback, enterprise info, forgotten password and the admin host's update check.
package standin;

public class PersonalRoutes implements StandInServer.Routes {

    @Override
    public Object handle(Req r, StandInServer s) {
        return null;
    }
}
