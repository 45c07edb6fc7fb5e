/*
 * Extends the server-group tree so that each server node has one child per thread, and animates
 * ("flashes") nodes when servers go down. serverChanged reacts to server events on the Swing event
 * thread. A dead server has its thread children removed and its path flashed up to the root. A
 * server coming back stops flashing and then has its children rebuilt by addServerDetail.
 * objectsToNodes_ maps each thread to its node; stateChanged is the animator's callback to repaint
 * a node.
 */
package com.dalnelin.fixometer;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

//===========================================================================
public class AppiaThreadTree extends ServerGroupTree implements Animator.AnimationListener
//===========================================================================
{
//---------------------------------------------------------------------------
    public AppiaThreadTree(ServerGroupList serverGroupList)
//---------------------------------------------------------------------------
    {
        super(serverGroupList);
    }

//---------------------------------------------------------------------------
    public void serverChanged(ServerEvent se)
//---------------------------------------------------------------------------
    {
        // The node lookup is done on the event's source before any work is queued, so each
        // Runnable captures the node and server as final locals.
        final DefaultMutableTreeNode serverNode =
            (DefaultMutableTreeNode) serversToNodes_.get(se.getSource());

        final Server server = (Server) se.getSource();

        switch (se.getType())
        {
            case ServerEvent.SERVER_DEAD :
            {
                // Tree changes are posted to the Swing event thread because server events can
                // arrive on other threads.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        AppiaThread[] appiaThreads = server.getAppiaThreads();
                        if (appiaThreads != null)
                        {
                            for (int i = 0; i < appiaThreads.length; i++)
                            {
                                // The threads' flashing is stopped before their nodes are removed,
                                // while objectsToNodes_ can still find them.
                                stopFlash(appiaThreads[i]);
                            }
                        }

                        ungraftChild(serverNode, null);

                        // Now we want to make sure it's expanded and visible
                        Object o[] = ((DefaultTreeModel) getModel()).getPathToRoot(serverNode);
                        TreePath tp = new TreePath(o);

                        // The parent path is expanded so that the server node itself is shown,
                        // even after its children are gone.
                        expandPath(tp.getParentPath());
                        scrollPathToVisible(tp);

                        TreeNode node = serverNode;
                        // The loop adds the server node and each ancestor up to the root to the
                        // animation, so the whole path flashes to draw attention to the failure.
                        do
                        {
                            Animator.addToAnimation(new Animator.AnimationRequest(AppiaThreadTree.this,
                                                                                  node));
                            node = node.getParent();
                        }
                        while (node != null);

                        ((DefaultTreeModel) getModel()).nodeChanged(serverNode);
                    }
                });

                return;
            }

            case ServerEvent.SERVER_ALIVE :
            {
                // Stops animation on the server node and its ancestors up to one with another
                // flashing child, queued behind a down notifier that may not have run yet, then
                // falls through into the rebuild shared with the HA status and statistics events.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        stopFlashUpward(AppiaThreadTree.this, serverNode);
                    }
                });
            }

            // Event types other than the four handled here are ignored.
            case ServerEvent.SERVER_HA_STATUS_CHANGED :
            case ServerEvent.SERVER_CONNECTION_STATS_UPDATE :
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        addServerDetail(serverNode);
                        ((DefaultTreeModel) getModel()).nodeChanged(serverNode);
                    }
                });

                return;
            }
        }
    }

//---------------------------------------------------------------------------
    private void startFlash(AppiaThread appiaThread)
//---------------------------------------------------------------------------
    {
        // Flashing runs from the thread's node up to the root. If the node is already animating,
        // it returns at once so the ancestors are not added twice.
        TreeNode node = (DefaultMutableTreeNode) objectsToNodes_.get(appiaThread);

        if (Animator.isInAnimation(this, node))
        {
            return;
        }

        while (node != null)
        {
            Animator.addToAnimation(new Animator.AnimationRequest(this, node));
            node = node.getParent();
        }
    }

//---------------------------------------------------------------------------
    private void stopFlash(AppiaThread appiaThread)
//---------------------------------------------------------------------------
    {
        // The mirror of startFlash: if the node is not animating nothing changes, otherwise the
        // node and every ancestor leave the animation.
        TreeNode node = (DefaultMutableTreeNode) objectsToNodes_.get(appiaThread);

        if (!Animator.isInAnimation(this, node))
        {
            return;
        }

        while (node != null)
        {
            Animator.removeFromAnimation(this, node);
            node = node.getParent();
        }
    }

//---------------------------------------------------------------------------
    public void stateChanged(final Object o)
//---------------------------------------------------------------------------
    {
        // The animator calls this from outside the event thread with the node to repaint, so o
        // must be a TreeNode.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                ((DefaultTreeModel) getModel()).nodeChanged((TreeNode) o);
            }
        });
    }

//---------------------------------------------------------------------------
    protected void addServerDetail(DefaultMutableTreeNode serverNode)
//---------------------------------------------------------------------------
    {
        // Brings the server node's children into line with the server's current thread list.
        // Children whose thread is gone are removed; threads without a node are inserted in sorted
        // position.
        Server server = (Server) serverNode.getUserObject();
        AppiaThread[] appiaThreads = server.getAppiaThreads();

        Enumeration existingChildren = serverNode.children();
        Vector foundAppiaThreads = new Vector();
        Vector nodesToUngraft = new Vector();

        // Nodes to remove are collected first and removed afterwards, so the children enumeration
        // is not changed while it is being walked.
        while (existingChildren.hasMoreElements())
        {
            DefaultMutableTreeNode appiaThreadNode =
                (DefaultMutableTreeNode) existingChildren.nextElement();

            boolean found = false;
            if (appiaThreads != null)
            {
                // A null thread list matches nothing, so every existing child is marked for
                // removal.
                for (int i = (appiaThreads.length - 1); i >= 0; i--)
                {
                    if (appiaThreads[i].equals(appiaThreadNode.getUserObject()))
                    {
                        found = true;
                        break;
                    }
                }
            }

            if (!found)
            {
                nodesToUngraft.addElement(appiaThreadNode);
            }
            else
            {
                foundAppiaThreads.addElement(appiaThreadNode.getUserObject());
            }
        }

        for (int i = 0; i < nodesToUngraft.size(); i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodesToUngraft.elementAt(i);
            ungraftChild(serverNode, node);
        }

        // Without threads there is nothing new to add
        if (appiaThreads == null)
        {
            return;
        }

        for (int i = 0; i < appiaThreads.length; i++)
        {
            int ndx = foundAppiaThreads.indexOf(appiaThreads[i]);

            if (ndx < 0)
            {
                DefaultMutableTreeNode appiaThreadNode = new FIXometerTreeNode(appiaThreads[i]);

                int j;

                // The new node goes before the first child whose thread compares greater, which
                // keeps the children in ascending order. For example, with children A and C,
                // adding B stops at C with j = 1 and inserts between them. If no child is greater,
                // j ends at the child count and the node is appended.
                for (j = 0; j < serverNode.getChildCount(); j++)
                {
                    DefaultMutableTreeNode child =
                        (DefaultMutableTreeNode) serverNode.getChildAt(j);

                    if (((Comparable) child.getUserObject()).compareTo(appiaThreads[i]) > 0)
                    {
                        break;
                    }
                }

                ((DefaultTreeModel) getModel()).insertNodeInto(appiaThreadNode, serverNode, j);
                // The mapping is recorded so that startFlash, stopFlash and later updates can find
                // this thread's node.
                objectsToNodes_.put(appiaThreads[i], appiaThreadNode);
            }
        }
    }

//---------------------------------------------------------------------------
    protected void onRemoveUserObject(Object o)
//---------------------------------------------------------------------------
    {
        // When a node's user object is removed, its entry in objectsToNodes_ is dropped too, so
        // the map does not keep threads that are no longer shown.
        objectsToNodes_.remove(o);
    }
}

//===========================================================================
