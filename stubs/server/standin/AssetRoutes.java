// Stand-in helpdesk server (the real one can't be had): the asset host's endpoints.
package standin;

public class AssetRoutes implements StandInServer.Routes {

    @Override
    public Object handle(Req r, StandInServer s) {
        return null;
    }
}
