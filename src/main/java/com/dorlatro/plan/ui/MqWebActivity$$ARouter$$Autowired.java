/*
 * Copies the extras of the Intent that started a MqWebActivity into its fields when ARouter
 * injects it. Plain strings and the boolean are read directly, while webEntity is parsed from a
 * string extra by the registered SerializationService.
 */
package com.dorlatro.plan.ui;

import android.util.Log;

import com.alibaba.android.arouter.facade.model.TypeWrapper;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dorlatro.plan.entity.WebEntity;

public class MqWebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MqWebActivity substitute = (MqWebActivity)target;
    substitute.title = substitute.getIntent().getStringExtra("title");
    substitute.h5url = substitute.getIntent().getStringExtra("h5url");
    substitute.content = substitute.getIntent().getStringExtra("content");
    // With no SerializationService, webEntity keeps its current value and only an error is logged.
    // MqWebActivity.handlePushData then builds an entity from the plain extras.
    if (null != serializationService) {
      substitute.webEntity = serializationService.parseObject(substitute.getIntent().getStringExtra("webEntity"), new TypeWrapper<WebEntity>(){}.getType());
    } else {
      Log.e("ARouter::", "You want automatic inject the field 'webEntity' in class 'MqWebActivity' , then you should implement 'SerializationService' to support object auto inject!");
    }
    // The field's current value is the default, so a missing extra leaves it unchanged.
    substitute.notCanAddIsApp = substitute.getIntent().getBooleanExtra("notCanAddIsApp", substitute.notCanAddIsApp);
  }
}
