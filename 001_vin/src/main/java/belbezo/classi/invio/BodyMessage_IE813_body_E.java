package belbezo.classi.invio;

/**
 * E entry of an IE813 message body (the list held by BodyMessage_IE813_body.bodyE). No code builds
 * one or reads its members: the IE813 message is put together by the server (IE813OperSiRPV
 * request), so only the type is needed here.
 */
public class BodyMessage_IE813_body_E {
}
