// Stand-in helpdesk server (the real one can't be had): clients (customers) and client groups.
package standin;

public class ClientRoutes implements StandInServer.Routes {

    @Override
    public Object handle(Req r, StandInServer s) {
        return null;
    }
}
