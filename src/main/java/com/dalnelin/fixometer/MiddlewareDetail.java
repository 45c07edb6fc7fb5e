/*
 * Shows a Swing table with one row per middleware inbound queue, filled from whatever is selected
 * in the server group tree. selectedObjectChanged hands the selection to load, and extractItems
 * turns a Server, a Middleware or a single queue item into the queue rows. Custom renderers show
 * the middleware id, the queue name (bold for the global queue, red while the model has it in the
 * Animator) and the expected sequence number. A popup trigger records the row under the mouse, and
 * the Properties item passes that row to the model's showProperties. onModelSet reads model_, so
 * it depends on createModel having run first.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.middleware.InboundQueueInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//----------------------------------------------------------
class MiddlewareDetail
	extends ServerDetail
	implements ServerGroupTreeListener, ActionListener
//----------------------------------------------------------
{
	
	/**
	 * Shared popup with a single Properties entry; this table is registered as the item's listener
	 * in the constructor.
	 */
	private JPopupMenu popupMenu_ = new JPopupMenu();
	private JMenuItem propertiesMenuItem_ = new JMenuItem("Properties");
	
	private MiddlewareDetailModel model_;
	/**
	 * Row under the mouse at the last popup trigger, kept so actionPerformed knows which row's
	 * properties to show.
	 */
	private int popupRow_;
	
	MiddlewareDetail()
	//----------------
	{
		super("Middleware Detail", false, false);
		setDefaultRenderer(Middleware.class, new MiddlewareRenderer());
		// The table is passed in so the renderer can copy the table's selection colours when it is
		// built.
		setDefaultRenderer(MiddlewareInboundQueueInfo.class, new MiddlewareInboundQueueInfoRenderer(this));
		propertiesMenuItem_.addActionListener(this);
		popupMenu_.add(propertiesMenuItem_);
	}
	
	protected ServerDetailModel createModel()
	//---------------------------------------
	{
		// Kept in model_ as well as returned, because onModelSet, actionPerformed and the queue
		// renderer call methods that only MiddlewareDetailModel has.
		model_ = new MiddlewareDetailModel(this, new MiddlewareGridInfo());
		return model_;
	}
	
	protected void onModelSet()
	//-------------------------
	{
		
		// A GridInfo index; when the column model is rebuilt, the listener below re-applies the
		// renderer to the column that shows it.
		final int expectedSeqNumColumn = model_.getExpectedSeqNumColumn();
		
		TableColumnModel tcm = this.getColumnModel();
		// Covers the column that already exists now; the listener added next covers columns added
		// to the column model later.
		tcm.getColumn(expectedSeqNumColumn).setCellRenderer(new ExpectedSeqNumRenderer());
		
		tcm.addColumnModelListener(
			new TableColumnModelListener()
			{
				public void columnAdded(TableColumnModelEvent tcme)
				{
					// getToIndex is the view position the new column was inserted at.
					TableColumn column = ((TableColumnModel)tcme.getSource()).getColumn(tcme.getToIndex());
					if (model_.getRawColumn(column.getModelIndex()) == expectedSeqNumColumn)
					{
						column.setCellRenderer(new ExpectedSeqNumRenderer());
					}
				}
				public void columnMarginChanged(ChangeEvent tcme){}
				public void columnMoved(TableColumnModelEvent tcme){}
				public void columnRemoved(TableColumnModelEvent tcme){}
				public void columnSelectionChanged(ListSelectionEvent tcme){}				
			}
		);
	}
	
	public void processMouseEvent(MouseEvent me)
	//------------------------------------------
	{
		// Popup triggers are not passed to super, so the table's own mouse listeners, selection
		// included, never see them.
		if (me.isPopupTrigger())
		{
			popupRow_ = rowAtPoint(new Point(me.getX(), me.getY()));
			popupMenu_.show(this, me.getX(), me.getY());	
		}
		else
		{
			super.processMouseEvent(me);
		}
	}
	
	public void selectedObjectChanged(ServerGroupTreeEvent sgte)
	//----------------------------------------------------------
	{
		Object[] o = sgte.getSelectedObjects();
		load(o);
	}
	
	protected Vector extractItems(ServerEntity se)
	//--------------------------------------------
	{
		
		Vector v = new Vector();
		// Example: a Server with two middlewares listing 3 and 1 inbound queues gives 4 items, and
		// a single queue item gives just itself; any other entity gives an empty Vector.
		if (se instanceof MiddlewareInboundQueueInfo)
		{
			v.addElement(se);	
		}
		else if (se instanceof Middleware)
		{
			Middleware middleware = (Middleware)se;
			InboundQueueInfo[] iqis = middleware.getInboundQueueInfo();
			for (int i = 0; i < iqis.length; i++)
			{
				// Only the middleware and session ID are stored; the item looks the queue up again
				// through getInfo whenever it is read.
				v.addElement(new MiddlewareInboundQueueInfo(middleware.getServer(), middleware, iqis[i].getSessionID()));	
			}
		}
		else if (se instanceof Server)
		{
			Server server = (Server)se;
			Middleware[] mis = server.getMiddlewares();
			// A server with no middleware array yields no rows.
			if (mis == null)
			{
				return v;	
			}
			for (int i = 0; i < mis.length; i++)
			{
				InboundQueueInfo[] iqis = mis[i].getInboundQueueInfo();
				for (int j = 0; j < iqis.length; j++)
				{
					v.addElement(new MiddlewareInboundQueueInfo(mis[i].getServer(), mis[i], iqis[j].getSessionID()));	
				}
			}
		}
		return v;
		
	}
	
	public void actionPerformed(ActionEvent ae)
	//-----------------------------------------
	{
		model_.showProperties(popupRow_);	
	}
	
	private class ExpectedSeqNumRenderer
		extends DefaultTableCellRenderer
	{
		
		/**
		 * Null or -1 shows a centred "N/A", any other number is right-aligned; alignment is set on
		 * every call because one renderer component paints every cell.
		 */
		public void setValue(Object value)
		{
			Integer val = (Integer)value;
			if (val != null && val.intValue() != -1)
			{
				setHorizontalAlignment(SwingConstants.RIGHT);
				super.setValue(value);
			}
			else
			{
				super.setValue("N/A");
				setHorizontalAlignment(SwingConstants.CENTER);	
			}
		}
			
	}
	
	private class MiddlewareRenderer
		extends DefaultTableCellRenderer
	{
		
		public void setValue(Object value)
		//---------------------------------
		{
			Middleware middleware = (Middleware)value;
			if (middleware == null)
			{
				setText("");	
			}
			else
			{
				setText(middleware.getId());	
			}
		}
		
		/**
		 * Clears explicit colours after a look-and-feel change so the cell falls back to the
		 * table's colours.
		 */
		public void updateUI()
		//--------------------
		{
			super.updateUI();
			setForeground(null);
			setBackground(null);
		}
		
	}
	
	private class MiddlewareInboundQueueInfoRenderer
		extends DefaultTableCellRenderer
	{
		
		private Font boldFace_;
		private Color origBack_;
		private Color origFore_;
		private Color origSelectedBack_;
		private Color origSelectedFore_;
		/**
		 * Set by getTableCellRendererComponent just before setValue runs for the same cell.
		 */
		private boolean isSelected_;
		
		private MiddlewareInboundQueueInfoRenderer(JTable table)
		//------------------------------------------------------
		{
			Font oldFont = getFont();	
			boldFace_ = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
			// Unselected colours are taken from the renderer itself at construction, before any
			// look-and-feel reset.
			origBack_ = getBackground();
			origFore_ = getForeground();
			origSelectedBack_ = table.getSelectionBackground();
			origSelectedFore_ = table.getSelectionForeground();
		}
		
		// to get selected status for use in setValue
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		//--------------------------------------------------------------------------------------------------------------------------------------
		{
			// Must be assigned before the super call, because super calls setValue for this cell.
			isSelected_ = isSelected;
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);	
		}
	
		public void setValue(Object value)
		//---------------------------------
		{
			MiddlewareInboundQueueInfo miqi = (MiddlewareInboundQueueInfo)value;
			if (miqi == null)
			{
				setText("");
			}
			else
			{
				String sessionID = miqi.getSessionID();
				if (sessionID.length() > 0)
				{
					setText(sessionID);	
				}
				else
				{
					// The bold font applies to this cell only, since DefaultTableCellRenderer sets
					// the table's font again before each setValue.
					setFont(boldFace_);
					setText(">> GLOBAL <<");
				}
			}
			
			
			// Highlighting happens only while Animator.animationState_ is false; in the other
			// state the normal colours are used.
			if (Animator.isInAnimation(model_, miqi) &&
					!Animator.animationState_)
			{
				// A selected row keeps its selection background and only the text turns red.
				if (isSelected_)
				{
					setForeground(Color.red);	
				}
				else
				{
					setBackground(Color.red);	
					setForeground(Color.white);
				}
			}
			else
			{
				// Colours set earlier stay on the shared component, so both branches set them back
				// explicitly.
				if (isSelected_)
				{
					setForeground(origSelectedFore_);	
					setBackground(origSelectedBack_);	
				}
				else
				{
					setForeground(origFore_);	
					setBackground(origBack_);	
				}
			}
		}
		
		public void updateUI()
		//--------------------
		{
			super.updateUI();
			setForeground(null);
			setBackground(null);
		}
		
	}
	
}
