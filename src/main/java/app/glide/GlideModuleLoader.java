package app.glide;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/** Creates legacy module instances from class names. */
@Deprecated
public final class GlideModuleLoader {

  /**
   * Constructs an instance of the given module class. Assumes that a
   * no argument constructor is available for the given class.
   */
  public static LegacyGlideModule parseModule(String className) {
    Class<?> clazz;
    try {
      clazz = Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException("Unable to find GlideModule implementation", e);
    }

    Object module;
    try {
      Constructor<?> constructor = clazz.getDeclaredConstructor();
      module = constructor.newInstance();
    } catch (InstantiationException e) {
      failInstantiate(clazz, e);
      throw null;
    } catch (IllegalAccessException e) {
      failInstantiate(clazz, e);
      throw null;
    } catch (NoSuchMethodException e) {
      failInstantiate(clazz, e);
      throw null;
    } catch (InvocationTargetException e) {
      failInstantiate(clazz, e);
      throw null;
    }

    if (!(module instanceof LegacyGlideModule)) {
      throw new RuntimeException("Expected instanceof GlideModule, but found: " + module);
    }
    return (LegacyGlideModule) module;
  }

  /** Always throws. */
  public static void failInstantiate(
      Class<?> clazz, ReflectiveOperationException e) {
    throw new RuntimeException("Unable to instantiate GlideModule implementation for " + clazz, e);
  }
}
