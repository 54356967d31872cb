/*
 * Fetches member notice messages once, when the presenter is built, and shows them one at a time
 * in single-button dialogs. The request listener calls Callback.onFinished after success or error,
 * so the caller should call showNext only after that. Each confirm press then dismisses the
 * current dialog and opens the next one until the list runs out.
 */
package com.cydetro.prime.ui.common;

import android.content.Context;

import com.cydetro.prime.R;
import com.cydetro.prime.util.AppSetup;

import java.util.List;

import sgt.utils.website.api.MemberNoticeApi;
import sgt.utils.website.request.GetMemberNoticeRequest;

public class MessageDialogPresenter {

    public interface Callback {
        void onFinished();
    }


    private Callback callback;
    private CommonDialog dialog = null;
    private List<String> messages;
    /**
     * Position of the next message to show; it moves forward only after a dialog has been opened
     * for that message.
     */
    private int index = 0;
    private Context context;

    public MessageDialogPresenter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        new GetMemberNoticeRequest(requestCallback).send();
    }

    public void showNext() {
        showNextMessage();
    }

    private void notifyFinished() {
        if (callback != null) {
            callback.onFinished();
        }
    }

    private void showNextMessage() {
        // Does nothing while the list is null (failed or unanswered fetch), after the last
        // message, or while a dialog is open, so repeated showNext calls can't stack dialogs.
        if (messages != null && index < messages.size() && !isShowing()) {
            showMessage(messages.get(index));
            index++;
        }
    }

    private void showMessage(String message) {
        if (isShowing()) {
            return;
        }

        CommonDialog dialog = createDialog(context, CommonDialog.Style.SINGLE);
        dialog.setTitleText(message);
        dialog.setButtonMode(CommonDialog.ButtonMode.SINGLE);
        dialog.setSingleButtonImage(
                R.drawable.system_common_btn_02word_spacing_confirm,
                R.drawable.common_selector_btn_black);
        dialog.setListener(dialogListener);
        dialog.show();
    }

    private CommonDialog createDialog(Context context, CommonDialog.Style style) {
        dismissDialog();
        dialog = new CommonDialog(context, style, AppSetup.getLayoutScale());
        return dialog;
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private boolean isShowing() {
        // A non-null dialog field counts as showing, so dismissDialog clearing the field is what
        // lets the next message open.
        return dialog != null;
    }

    // callback
    private GetMemberNoticeRequest.Listener requestCallback =
            new GetMemberNoticeRequest.Listener() {
                @Override
                public void onSuccess(MemberNoticeApi.MemberNotice response) {
                    messages = response.messages;
                    // onFinished fires on both outcomes, before any dialog is shown.
                    notifyFinished();
                }

                @Override
                public void onError(String errorMsg) {
                    // messages stays null here, so later showNext calls show nothing.
                    notifyFinished();
                }
            };

    private CommonDialog.OnConfirmListener dialogListener =
            new CommonDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // Dismiss first, because showNextMessage refuses to open a dialog while one is
                    // still recorded.
                    dismissDialog();
                    showNextMessage();
                }
            };
}
