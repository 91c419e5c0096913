/*
 * Handles clicks on membership screen views and picks the action from the kind fixed at
 * construction. Kind 0 reloads member detail, kinds 1 and 3 both show coupons, kind 2 sets the
 * host window to full brightness, and any other kind opens the point history web page. The
 * brightness and web branches act only while the fragment is attached to an activity; the others
 * call the fragment unconditionally.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galletor.tabioapp.membership.MembershipFragment;
import com.galletor.tabioapp.web.WebActivity;

import t5.Intrinsics;

public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final MembershipFragment fragment;

    public ViewClickListener(MembershipFragment membershipFragment, int kind) {
        this.kind = kind;
        this.fragment = membershipFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        MembershipFragment membershipFragment = this.fragment;
        switch (kind) {
            case 0: {
                Intrinsics.s(membershipFragment, "this$0");
                membershipFragment.loadMemberDetail();
                return;
            }
            case 1: {
                Intrinsics.s(membershipFragment, "this$0");
                membershipFragment.showCoupons();
                return;
            }
            case 2: {
                Intrinsics.s(membershipFragment, "this$0");
                if (membershipFragment.getActivity() != null) {
                    Window window = membershipFragment.requireActivity().getWindow();
                    // The window's layout attributes are changed and then handed back through
                    // setAttributes, since editing the fetched object alone does not update the
                    // window. 1.0f is the top of the 0 to 1 brightness scale.
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.screenBrightness = 1.0f;
                    window.setAttributes(attributes);
                    return;
                }
                return;
            }
            case 3: {
                Intrinsics.s(membershipFragment, "this$0");
                membershipFragment.showCoupons();
                return;
            }
            default: {
                Intrinsics.s(membershipFragment, "this$0");
                if (membershipFragment.getActivity() != null) {
                    Intent intent = new Intent(membershipFragment.requireActivity(), WebActivity.class);
                    // This path sends a fixed title string instead of reading one from the
                    // binding.
                    intent.putExtra("INTENT_WEBVIEW_URL", "/mypage/point_piece_history.php");
                    intent.putExtra("INTENT_WEBVIEW_TITLE", "ポイント履歴");
                    membershipFragment.startActivity(intent);
                    return;
                }
                return;
            }
        }
    }
}
