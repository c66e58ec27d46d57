package belbezo.classi.invio;

/**
 * F entry of an IE813 message body (the list held by BodyMessage_IE813_body.bodyF). No code builds
 * one or reads its members: the IE813 message is put together by the server (IE813OperSiRPV
 * request), so only the type is needed here.
 */
public class BodyMessage_IE813_body_F {
}
