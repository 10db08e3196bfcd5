package standin;

/** The SSP ad server part of the stand-in server. */
public final class SspStandIn {
    SspStandIn(StandInServer server) {
    }
}
