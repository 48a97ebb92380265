/*
 * Sends a device owner's decision on a contact application to the server and reports the outcome
 * to the view. rejectApply and acceptApply build the same request: the current user as owner, the
 * given device, and the applicant's ownerUserId as target. They differ only in the command name
 * and in which pair of view callbacks they call. A transport error and an error reply both lead to
 * the failure callback. The same WatchContact is handed back so the view can tell which entry the
 * result belongs to.
 */
package cn.lorlemex.watch.ui.presenter;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.model.WatchContact;
import cn.lorlemex.watch.ui.view.IWatchContactView;
import cn.lorlemex.watch.util.PosterUtil;

import org.json.JSONObject;

public class WatchContactPresenter{
    /**
     * Receives every result callback; only the constructor assigns it.
     */
    private IWatchContactView mIWatchContactView;

    public WatchContactPresenter(IWatchContactView iWatchContactView) {
        mIWatchContactView = iWatchContactView;
    }

    /**
     * Asks the server to refuse the application that watchContact.ownerUserId made for deviceID;
     * watchContact is final so the anonymous listener can hand it back to the view.
     */
    public void rejectApply(String deviceID, final WatchContact watchContact){
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Contact.setReject")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", deviceID)
                .add("targetUserId", watchContact.ownerUserId);

        BaseApi.requestApi(paramBuild, new BaseApiListener<JSONObject>(){

            @Override
            public void onError(ApiRequest<JSONObject> request, String errMsg) {
                super.onError(request, errMsg);
                // Each view call is wrapped so an exception thrown by the view is printed instead
                // of escaping into the network listener.
                try {
                    mIWatchContactView.rejectApplyFailure(watchContact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                super.onResponseSuccess(request, data);
                try {
                    mIWatchContactView.rejectApplySucceed(watchContact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A reply that arrives but reports an error is treated the same as a request that
            // failed outright.
            @Override
            public void onResponseError(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                super.onResponseError(request, data);
                try {
                    mIWatchContactView.rejectApplyFailure(watchContact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the same request as rejectApply with the Contact.setEnpower command, and sends the
     * result to the accept callbacks instead.
     */
    public void acceptApply(String deviceID, final WatchContact watchContact){
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("cmd", "Contact.setEnpower")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", deviceID)
                .add("targetUserId", watchContact.ownerUserId);

        BaseApi.requestApi(paramBuild, new BaseApiListener<JSONObject>(){

            @Override
            public void onError(ApiRequest<JSONObject> request, String errMsg) {
                super.onError(request, errMsg);
                try {
                    mIWatchContactView.acceptApplyFailure(watchContact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                super.onResponseSuccess(request, data);
                try {
                    mIWatchContactView.acceptApplySucceed(watchContact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(ApiRequest<JSONObject> request, ApiResponse<JSONObject> data) {
                super.onResponseError(request, data);
                try {
                    mIWatchContactView.acceptApplyFailure(watchContact);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
