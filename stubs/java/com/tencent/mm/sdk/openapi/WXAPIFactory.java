package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind it (the stand-in is the app, so WeChat counts
 * as installed). A pay request from an app with an app id is answered unpaid (errCode -2, as when the user cancels)
 * by starting the app's wxapi.WXPayEntryActivity with the answer; only a test's own setNextPayResult changes that.
 * handleIntent hands on only an answer to a pay request that sendReq made here, and each such answer once.
 */
public final class WXAPIFactory {
	private static final String TYPE = "wx_resp_type";
	private static final String ERR_CODE = "wx_resp_errcode";
	private static final String REQUEST = "wx_resp_request";
	/** The requests sent and not answered yet. */
	private static final Set<String> PENDING = new HashSet<String>();
	private static Integer nextPayResult;

	private WXAPIFactory() {
	}

	/** For tests only: the errCode the next pay request is answered with (0 paid, -1 failed). */
	public static synchronized void setNextPayResult(int errCode) {
		nextPayResult = errCode;
	}

	private static synchronized int takePayResult() {
		int code = nextPayResult == null ? -2 : nextPayResult;
		nextPayResult = null;
		return code;
	}

	/** appId: the app's WeChat id, given here or by registerApp; without one WeChat takes no request. */
	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			private String registered = appId;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return id != null;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// The PayReq's fields are never read or checked here, whereas the WeChat SDK's
				// sendReq returns false when the request's checkArgs() fails.
				if (registered == null || req.getType() != 5) {
					return false;
				}
				String pkg = context.getPackageName(), request = UUID.randomUUID().toString();
				synchronized (PENDING) {
					PENDING.add(request);
				}
				context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(TYPE, 5).putExtra(ERR_CODE, takePayResult())
						.putExtra(REQUEST, request));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(TYPE, 0) != 5) {
					return false;
				}
				synchronized (PENDING) {
					if (!PENDING.remove(intent.getStringExtra(REQUEST))) {
						return false;
					}
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, -2);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
