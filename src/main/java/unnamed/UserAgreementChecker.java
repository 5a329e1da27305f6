package unnamed;

import android.content.Context;

/**
 * Says whether the user still has to accept the privacy agreement: until it is accepted
 * (MetaDataUtils.setPolicyAgreed) it is required.
 */
public class UserAgreementChecker {
    private static UserAgreementChecker instance;

    public static synchronized UserAgreementChecker getInstance(Context context) {
        if (instance == null) {
            instance = new UserAgreementChecker();
        }
        return instance;
    }

    public void check(BooleanCallback callback) {
        callback.onResult(!MetaDataUtils.getBoolean("key_policy_agreed"));
    }
}
