/*
 * Gson model of a JSON reply: status code, token, message and the steward_info object; when Gson
 * requires @Expose, all four fields still take part.
 */
package one.mstudio.qrbar.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Status {

    @Expose
    @SerializedName("statusCode")
    public Integer statusCode;
    @Expose
    @SerializedName("api_token")
    public String api_token;
    @Expose
    @SerializedName("statusMsg")
    public String statusMsg;


    @SerializedName("steward_info")
    @Expose
    public StatusResponse statusResponse;


}
