// Stand-in helpdesk server (the real one can't be had): chats, their messages and participants, seats, and the customer's side of a chat.
package standin;

public class ChatRoutes implements StandInServer.Routes {

    @Override
    public Object handle(Req r, StandInServer s) {
        return null;
    }
}
