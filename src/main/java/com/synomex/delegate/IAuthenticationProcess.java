package com.synomex.delegate;

/**
 * The values of the sign-in process that the authenticated user saves as they change.
 */
public interface IAuthenticationProcess {
    void saveProfileVarificationDate(long profileVarificationDate);

    void saveOTP(String otp);

    void savePhone(String phone);

    void saveEmail(String email);

    void saveOrgID(String orgID);

    void saveCountryCode(String countryCode);

    void saveOTPMethod(String otpMethod);

    void saveStatus(String status);

    void saveOtpValidationDate(long otpValidationDate);

    void saveAuthenticationDate(long authenticationDate);

    void saveNotificationCount(long notificationCount);

    void saveCurrentLanguage(String currentLanguage);

    void saveOTPRequestDate(long otpRequestDate);

    void saveSyncContactTime(long synContactTime);

    void saveLoadContactTime(long loadContactTime);

    void saveSyncDate(long syncDate);

    void saveTermAndConditionAcceptedFlag(boolean isTermsAndConditionAccepted);

    void saveProfilePhotoUpdateDate(String profilePhotoUpdateDate);
}
