/*
 * Fills CacheActivity's pageName field from the launching intent's "pageName" string extra when
 * ARouter injects the target. The SerializationService looked up here is stored in a field.
 */
package com.dorlatro.plan.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CacheActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CacheActivity substitute = (CacheActivity)target;
    substitute.pageName = substitute.getIntent().getStringExtra("pageName");
  }
}
