/*
 * Wraps one fixed value as a ComponentFactory that ignores the container and returns that same
 * instance on every create call.
 */
package com.google.firebase.components;

final class ValueComponentFactory<T> implements ComponentFactory<T> {

  private final T value;

  @Override
  public final T create(ComponentContainer container) {
    return value;
  }

  private ValueComponentFactory(T value) {
    this.value = value;
  }

  public static <T> ComponentFactory<T> of(T value) {
    return new ValueComponentFactory<>(value);
  }
}
