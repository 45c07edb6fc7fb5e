package com.dalnelin.fixometer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads FIXometer.cfg. Classes are resolved through the loader that loaded FIXometer, and a
 * stored class whose serialVersionUID differs from the local one is read with the local
 * descriptor, so a saved configuration survives a rebuild of the GridInfo classes.
 */
class MyObjectInputStream extends ObjectInputStream
{
  MyObjectInputStream(InputStream in) throws IOException
  {
    super(in);
  }

  protected Class resolveClass(ObjectStreamClass desc) throws IOException,ClassNotFoundException
  {
    return Class.forName(desc.getName(),false,FIXometer.class.getClassLoader());
  }

  protected ObjectStreamClass readClassDescriptor() throws IOException,ClassNotFoundException
  {
    ObjectStreamClass stored = super.readClassDescriptor();
    ObjectStreamClass local;
    try
    {
      local = ObjectStreamClass.lookup(resolveClass(stored));
    }
    catch(ClassNotFoundException e)
    {
      return stored;
    }
    if(local != null && local.getSerialVersionUID() != stored.getSerialVersionUID())
      return local;
    return stored;
  }
}
