// Stand-in helpdesk server (the real one can't be had): messages (notify logs), articles and announcements, community dynamics.
package standin;

public class NoticeRoutes implements StandInServer.Routes {

    @Override
    public Object handle(Req r, StandInServer s) {
        return null;
    }
}
