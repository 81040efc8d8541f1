/*
 * Adds nothing of its own; all behaviour comes from the inherited AbsWXCallbackActivity.
 */
package zallalin.com.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
