/*
 * A tree node whose equality and hash code depend only on its user object, so nodes wrapping equal
 * objects match in lookups and hash collections.
 */
package com.dalnelin.fixometer;

import javax.swing.tree.DefaultMutableTreeNode;

public class FIXometerTreeNode extends DefaultMutableTreeNode
{
  FIXometerTreeNode(Object userObject)
  {
    super(userObject);
  }

  public boolean equals(Object o)
  {
    if(this == o)
      return true;

    if(!(o instanceof FIXometerTreeNode))
      return false;

    FIXometerTreeNode fixometerTreeNode = (FIXometerTreeNode)o;

    // A null user object equals only another null one.
    if(userObject != null ? !userObject.equals(fixometerTreeNode.userObject) : fixometerTreeNode.userObject != null)
      return false;

    return true;
  }

  public int hashCode()
  {
    return userObject != null ? userObject.hashCode() : 0;
  }
}
