/*
 * One-method callback that hands a response string to its implementer, such as
 * PlayerRegistrationForm.
 */
package rj.com.nplauction;

public interface ApiHitCallBack {

    void apiHitCallBackMethod(String response);
}
