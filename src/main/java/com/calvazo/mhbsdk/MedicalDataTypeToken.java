package com.calvazo.mhbsdk;

import com.calvazo.mhbsdk.domain.MedicalInfoData;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The type of the service's category list, for Gson.
 */
final class MedicalDataTypeToken extends TypeToken<List<MedicalInfoData>> {
    MedicalDataTypeToken(MedicalDataCallback callback) {
    }
}
