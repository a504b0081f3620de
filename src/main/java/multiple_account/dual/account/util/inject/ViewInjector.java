/*
 * Fills view fields by reflection. Each field declared on the target's runtime class that carries
 * InjectView and is still null gets the result of calling the target's public findViewById with
 * the annotation's id. Fields that already hold a value are left alone, so calling inject again
 * only fills the gaps.
 */
package multiple_account.dual.account.util.inject;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * view注入类
 */
public final class ViewInjector {
    public static void inject(Object target) {
        //1 得到findViewById方法对象
        try {
            // getMethod sees only public methods, so a target without a public findViewById(int)
            // fails here and surfaces as the RuntimeException below.
            Method findViewByIdMethod = target.getClass().getMethod("findViewById", new Class[]{int.class});
            //2 得到target对象的所有字段
            Field[] fields = target.getClass().getDeclaredFields();

            // getDeclaredFields skips inherited fields, so annotated fields in a superclass are
            // never injected.
            for (Field field : fields) {
                // Needed before get/set so that private fields can be read and written.
                field.setAccessible(true);
                //3 如果字段有注入注解，并且字段为null
                if (field.isAnnotationPresent(InjectView.class) && field.get(target) == null) {
                    //4 得到注解,得到id值
                    InjectView injectViewAnnotation = field.getAnnotation(InjectView.class);
                    int id = injectViewAnnotation.value();
                    //5 反射，把findViewById的结果注入字段中
                    field.set(target, (View) findViewByIdMethod.invoke(target, id));
                }
            }
        } catch (Exception e) {
            // Any reflection failure, including an exception thrown inside findViewById, is
            // wrapped and rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
