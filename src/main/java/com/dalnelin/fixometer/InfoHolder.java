/*
 * Implemented by objects that carry one untyped value, which can be read and replaced.
 */
package com.dalnelin.fixometer;

interface InfoHolder
{
  Object getInfo();
  void setInfo(Object o);
}
