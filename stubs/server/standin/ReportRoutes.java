// Stand-in helpdesk server (the real one can't be had): the home tab's figures, console shortcuts and reports, computed from the store.
package standin;

public class ReportRoutes implements StandInServer.Routes {

    @Override
    public Object handle(Req r, StandInServer s) {
        return null;
    }
}
