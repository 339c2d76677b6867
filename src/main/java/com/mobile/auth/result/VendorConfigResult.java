/*
 * Turns a raw JSON vendor-query response into vendor configurations. The constructor parses it at
 * once. The request id is recorded when present, and when the module list holds at least one
 * non-null first element the result is marked valid and each module is turned into a VendorConfig.
 * Its access id, access secret and vendor key are each decrypted with the stored AES key. Configs
 * are stored in a SparseArray keyed by the vendor index from VendorUtils. isBlocked parses the
 * same JSON again and checks the result code.
 */
package com.mobile.auth.result;

import android.util.SparseArray;

import com.mobile.auth.gatewayauth.ErrorReporter;
import com.mobile.auth.gatewayauth.model.VendorConfig;
import com.mobile.auth.gatewayauth.model.psc_info_upload.AllRBInfo;
import com.mobile.auth.gatewayauth.model.psc_info_upload.Module;
import com.mobile.auth.gatewayauth.model.psc_info_upload.ModuleList;
import com.mobile.auth.gatewayauth.model.psc_info_upload.PnsVendorQueryResponse;
import com.mobile.auth.gatewayauth.model.psc_info_upload.Result;
import com.mobile.auth.gatewayauth.utils.AESUtils;
import com.mobile.auth.gatewayauth.utils.VendorUtils;

import java.util.List;

public class VendorConfigResult extends VendorQueryResult {

    /**
     * Initial capacity 3; entries are keyed by vendor index.
     */
    private SparseArray<VendorConfig> vendorConfigs = new SparseArray<VendorConfig>(3);

    public VendorConfigResult(boolean available, String result, String aesKey) {
        super(available, result, aesKey);
        // Runs after the super constructor has stored the raw JSON and key, which parseResult
        // reads back through getRawJson and getAesKey.
        parseResult();
    }

    @Override
    public synchronized SparseArray<VendorConfig> getVendorConfigs() {
        try {
            return vendorConfigs;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
        return null;
    }

    @Override
    public boolean isBlocked() {
        try {
            // The JSON is parsed again on every call; a null at any level, or a parse failure that
            // is reported, gives false.
            AllRBInfo gatewayAuthResponse = AllRBInfo.fromJson(getRawJson());
            if(gatewayAuthResponse != null) {
                PnsVendorQueryResponse pnsVendorQueryResponse = gatewayAuthResponse.getResponse();
                if(pnsVendorQueryResponse != null) {
                    Result result = pnsVendorQueryResponse.getResult();
                    if(result != null) {
                        String code = result.getCode();
                        // Only this exact code string counts as blocked.
                        if("600015".equals(code)) {
                            return true;
                        }
                    }
                }
            }
        } catch(Throwable exception) {
            ErrorReporter.report(exception);
        }
        return false;
    }

    /**
     * Only parseResult calls this, and only after it has checked that the module list is
     * non-empty.
     */
    private synchronized void buildVendorConfigs(AllRBInfo pnsRBInfo, String aesKey) {
        try {
            PnsVendorQueryResponse pnsVendorQueryResponse = pnsRBInfo.getResponse();
            Result result = pnsVendorQueryResponse != null ? pnsVendorQueryResponse.getResult() : null;
            ModuleList moduleList = result != null ? result.getModule_list() : null;
            List<Module> module = moduleList != null ? moduleList.getModule() : null;
            for(Module vendorModule : module) {
                VendorConfig vendorConfig = new VendorConfig();
                // Every config built from one response carries that response's request id.
                vendorConfig.setRequestId(pnsVendorQueryResponse.getRequest_id());
                vendorConfig.setVendorAccessId(AESUtils.decrypt(vendorModule.getVendor_access_id(), aesKey));
                vendorConfig.setVendorAccessSecret(AESUtils.decrypt(vendorModule.getVendor_access_secret(), aesKey));
                vendorConfig.setVendorKey(AESUtils.decrypt(vendorModule.getVendor_key(), aesKey));
                // Index 4 is never stored. Put replaces any config already at the same index, so
                // the last module for a vendor wins.
                int index = VendorUtils.getVendorIndex(vendorConfig.getVendorKey());
                if(index != 4) {
                    vendorConfigs.put(index, vendorConfig);
                }
            }
        } catch(Throwable exception) {
            // A failure partway through keeps the configs already put before it.
            ErrorReporter.report(exception);
        }
    }

    private void parseResult() {
        try {
            AllRBInfo gatewayAuthResponse = AllRBInfo.fromJson(getRawJson());
            if(gatewayAuthResponse != null) {
                PnsVendorQueryResponse pnsVendorQueryResponse = gatewayAuthResponse.getResponse();
                if(pnsVendorQueryResponse != null) {
                    // The request id is stored as soon as a response object exists, even if the
                    // later checks fail.
                    setResponse(pnsVendorQueryResponse.getRequest_id());
                    Result result = pnsVendorQueryResponse.getResult();
                    if(result != null) {
                        ModuleList moduleList = result.getModule_list();
                        if(moduleList != null) {
                            List<Module> module = moduleList.getModule();
                            if(module != null && module.size() > 0 && module.get(0) != null) {
                                // Valid is set before building, so it stays true even if
                                // decrypting a module fails.
                                setValid(true);
                                buildVendorConfigs(gatewayAuthResponse, getAesKey());
                                return;
                            }
                        }
                    }
                }
            }
            // Reached when any level from the parsed object down to the first module is missing.
            setValid(false);
        } catch(Throwable exception) {
            ErrorReporter.report(exception);
        }
    }

}
