/*
 * Part of the watch-service stand-in (see WatchService): accounts, SMS codes and sessions
 * (Secret.*). The SMS "sent" to a phone goes to the stand-in's log and lastSmsCode.
 */
package standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Accounts {

    static class Account {
        int userId;
        String phone;
        String passWord;
        /** The live session; null once it has ended. */
        String SPSSID;
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mByPhone = new LinkedHashMap<String, Account>();
    private final Map<String, String> mSmsCodes = new HashMap<String, String>();
    private int mNextUserId = 10001;

    Accounts(WatchService service) {
        service.command("Secret.getSMSVerifyCode", r -> {
            String phone = r.required("phone");
            String code = String.format("%06d", mRandom.nextInt(1000000));
            mSmsCodes.put(phone, code);
            WatchService.log("SMS to " + phone + " (" + r.get("type") + "): " + code);
            // An object: the app reads this reply's res as a JsonObject, which a null res fails.
            return new JsonObject();
        });
        service.command("Secret.register", r -> {
            String phone = r.required("thirdId");
            checkSmsCode(phone, r.get("smsCode"));
            if (mByPhone.containsKey(phone)) {
                throw new WatchService.Refusal("err.account.exists", "该手机号已注册");
            }
            return logIn(create(phone, r.required("passWord")));
        });
        service.command("Secret.login", r -> {
            Account account = mByPhone.get(r.get("thirdId"));
            if (null == account) {
                throw new WatchService.Refusal("err.account.notExist", "该手机号未注册");
            }
            if (!account.passWord.equals(r.get("passWord"))) {
                throw new WatchService.Refusal("err.account.password", "密码错误");
            }
            return logIn(account);
        });
        service.command("Secret.retrieve", r -> {
            String phone = r.required("thirdId");
            Account account = mByPhone.get(phone);
            if (null == account) {
                throw new WatchService.Refusal("err.account.notExist", "该手机号未注册");
            }
            checkSmsCode(phone, r.get("smsCode"));
            account.passWord = r.required("passWord");
            return logIn(account);
        });
    }

    /** The last SMS code sent to a phone, as the phone's owner would read it. */
    public synchronized String lastSmsCode(String phone) {
        return mSmsCodes.get(phone);
    }

    /** An account made elsewhere (another phone's app), with the hashed password the app sends. */
    public synchronized int addAccount(String phone, String passWordMd5) {
        return create(phone, passWordMd5).userId;
    }

    public synchronized int userId(String phone) {
        return mByPhone.get(phone).userId;
    }

    /** The user's session ends on the service, as when it expires. */
    public synchronized void endSession(String phone) {
        mByPhone.get(phone).SPSSID = null;
    }

    /** The calling user, by ownerUserId or SPSSID; a request without a live session is refused. */
    Account user(WatchService.Request request) throws WatchService.Refusal {
        for (Account account : mByPhone.values()) {
            if (null != account.SPSSID && (String.valueOf(account.userId).equals(request.get("ownerUserId"))
                    || account.SPSSID.equals(request.get("SPSSID")))) {
                return account;
            }
        }
        throw new WatchService.Refusal("err.auth.loginNeed", "请重新登录");
    }

    Account byId(int userId) {
        for (Account account : mByPhone.values()) {
            if (account.userId == userId) {
                return account;
            }
        }
        return null;
    }

    private Account create(String phone, String passWord) {
        Account account = new Account();
        account.userId = mNextUserId++;
        account.phone = phone;
        account.passWord = passWord;
        mByPhone.put(phone, account);
        return account;
    }

    private void checkSmsCode(String phone, String code) throws WatchService.Refusal {
        if (null == code || !code.equals(mSmsCodes.get(phone))) {
            throw new WatchService.Refusal("err.sms.code", "验证码错误");
        }
        mSmsCodes.remove(phone);
    }

    private JsonObject logIn(Account account) {
        account.SPSSID = UUID.randomUUID().toString().replace("-", "");
        JsonObject user = new JsonObject();
        user.addProperty("userId", account.userId);
        user.addProperty("SPSSID", account.SPSSID);
        user.addProperty("nickName", account.phone);
        user.addProperty("thirdType", "PHONE");
        user.addProperty("loginTime", System.currentTimeMillis() / 1000);
        return user;
    }
}
