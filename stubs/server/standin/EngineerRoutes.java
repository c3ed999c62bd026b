// Stand-in helpdesk server (the real one can't be had): engineers, roles, online status and service desks.
package standin;

public class EngineerRoutes implements StandInServer.Routes {

    @Override
    public Object handle(Req r, StandInServer s) {
        return null;
    }
}
