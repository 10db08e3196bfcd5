package standin;

/** The SDK backend part of the stand-in server: strategies, ad config, track log. */
public final class BackendStandIn {
    BackendStandIn(StandInServer server) {
    }
}
