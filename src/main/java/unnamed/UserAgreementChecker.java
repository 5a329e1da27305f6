package unnamed;

import android.content.Context;

/**
 * Says whether the user still has to accept the privacy agreement: until it is accepted
 * (MetaDataUtils.setPolicyAgreed) it is required.
 */
public class UserAgreementChecker {
    private static final UserAgreementChecker INSTANCE = new UserAgreementChecker();

    public static UserAgreementChecker getInstance(Context context) {
        return INSTANCE;
    }

    public void check(BooleanCallback callback) {
        callback.onResult(!MetaDataUtils.isPolicyAgreed());
    }
}
