package one.mstudio.qrbar.models;

/**
 * The "steward_info" object of a Status reply; nothing reads its members.
 */
public class StatusResponse {
}
