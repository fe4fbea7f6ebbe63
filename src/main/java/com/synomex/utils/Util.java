package com.synomex.utils;

import android.app.Activity;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * Builds the S3 TransferUtility that downloads the app bundles of scanned codes from their public
 * bucket (no AWS account: anonymous access).
 */
public class Util {

    private AmazonS3Client s3Client;
    private TransferUtility transferUtility;

    /** One transfer utility per Util, made on first use. */
    public TransferUtility getTransferUtility(Activity activity) {
        if (transferUtility == null) {
            if (s3Client == null) {
                s3Client = new AmazonS3Client(new AnonymousAWSCredentials());
            }
            transferUtility = TransferUtility.builder()
                    .context(activity.getApplicationContext())
                    .s3Client(s3Client)
                    .build();
        }
        return transferUtility;
    }
}
