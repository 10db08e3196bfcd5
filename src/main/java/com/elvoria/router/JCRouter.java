/*
 * Finds each module's service by fully qualified class name and builds it reflectively through its
 * no-argument constructor, so modules are linked at runtime. Every typed getter goes through the
 * synchronized getService, which caches one instance per class name in a plain HashMap. When a
 * class is absent or cannot be built, the error is logged and null is returned. Nothing is cached
 * in that case, so every later call tries again.
 */
package com.elvoria.router;

import com.elvoria.common.utils.CommonLogUtil;
import com.elvoria.router.service.ADService;
import com.elvoria.router.service.BHTService;
import com.elvoria.router.service.CallbackService;
import com.elvoria.router.service.InAppService;
import com.elvoria.router.service.PayService;
import com.elvoria.router.service.RedPackageService;
import com.elvoria.router.service.TrackService;
import com.elvoria.router.service.UserService;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务路由：按类名找到各模块的服务实现，每个服务只建一个实例（实现里会保存广告对象等状态）。
 * 模块没有编进来时返回 null，调用方都在 try/catch 里。
 */
public class JCRouter {
    private static final String IN_APP_SERVICE = "com.elvoria.inapp.router.service.InAppServiceImpl";
    private static final String TRACK_SERVICE = "com.elvoria.track.router.service.TrackServiceImpl";
    private static final String AD_SERVICE = "com.elvoria.framework.ADServiceImpl";
    private static final String USER_SERVICE = "com.elvoria.platform.mobad.service.UserServiceImpl";
    private static final String CALLBACK_SERVICE = "com.elvoria.track.callback.CallbackServiceImpl";
    private static final String PAY_SERVICE = "com.elvoria.platform.mobad.service.PayServiceImpl";
    private static final String RED_PACKAGE_SERVICE = "com.elvoria.router.service.impl.RedPackageServiceImpl";
    private static final String BHT_SERVICE = "com.elvoria.track.router.service.BHTServiceImpl";

    /**
     * Read and written only inside the synchronized getService, which is what lets a plain HashMap
     * serve several threads.
     */
    private final Map<String, Object> services = new HashMap<>();

    private static class InnerSingletonHolder {
        private static final JCRouter instance = new JCRouter();
    }

    public static JCRouter getInstance() {
        return InnerSingletonHolder.instance;
    }

    public InAppService getInAppService() {
        // The cast assumes the named class implements the interface; a mismatch throws
        // ClassCastException here, outside getService's catch. The same holds for every getter
        // below.
        return (InAppService) getService(IN_APP_SERVICE);
    }

    public TrackService getTrackService() {
        return (TrackService) getService(TRACK_SERVICE);
    }

    public ADService getADService() {
        return (ADService) getService(AD_SERVICE);
    }

    public UserService getUserService() {
        return (UserService) getService(USER_SERVICE);
    }

    public CallbackService getCallbackService() {
        return (CallbackService) getService(CALLBACK_SERVICE);
    }

    public PayService getPayService() {
        return (PayService) getService(PAY_SERVICE);
    }

    public RedPackageService getRedPackageService() {
        return (RedPackageService) getService(RED_PACKAGE_SERVICE);
    }

    public BHTService getBHTService() {
        return (BHTService) getService(BHT_SERVICE);
    }

    private synchronized Object getService(String className) {
        Object service = services.get(className);
        // A failed lookup leaves no entry, so a missing module costs a reflective attempt and a
        // log line on each call.
        if (service == null) {
            try {
                // Needs an accessible no-argument constructor; PayServiceImpl and UserServiceImpl
                // qualify through their implicit public ones.
                service = Class.forName(className).getDeclaredConstructor().newInstance();
                services.put(className, service);
            } catch (ReflectiveOperationException | LinkageError e) {
                CommonLogUtil.e("JCRouter", "service not found: " + className + " => " + e);
            }
        }
        return service;
    }
}
