// Stand-in helpdesk server (the real one can't be had): tickets, their comments and logs, views, types, templates, tags and quick replies.
package standin;

public class TicketRoutes implements StandInServer.Routes {

    @Override
    public Object handle(Req r, StandInServer s) {
        return null;
    }
}
