/*
 * Builds the modal About box: an image on top, then a grid with the program title and version, a
 * separator, one row per server that answers a "version" command, and a closing separator, with an
 * OK button that disposes the dialog. Server rows come from the application's server group list.
 * Each server is queried synchronously while the dialog is being built, so the constructor takes
 * as long as those commands together.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.Version;
import com.dalnelin.gui.beans.Icons;
import com.dalnelin.gui.beans.dialog.JavelinDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

class AboutDialog extends JavelinDialog {
	static {
		// The version string is computed once, when the class is first loaded; an IOException is
		// ignored so the dialog still opens.
		try {
			Version.determineVersionString();
		} catch (IOException ioe) {
		}
	}
	/**
	 * Field initializers run after the superclass constructor, so the dialog's font is already
	 * available here; the bold variant keeps its name and size.
	 */
	private Font curFont = getFont();
	private Font boldFont = new Font(curFont.getName(), Font.BOLD, curFont.getSize());
	
	AboutDialog(JFrame frame, String imageFile) {
		super(frame, "About FIXometer", true);
		ImageIcon icon = Icons.getIconFromFileOnPath(imageFile);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.add(new JLabel(icon), BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		
		final JLabel titleLabel = new JLabel("FIXometer - " + Version.getVersionString(), SwingConstants.CENTER);
		titleLabel.setFont(boldFont);

		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.insets = new Insets(5, 0, 0, 0);
		gbc.gridwidth = 2;
		panel.add(titleLabel, gbc);

		JSeparator sep = new JSeparator() {
			public Dimension getPreferredSize() {
				// The preferred width is recomputed at each layout as 80 percent of the title's
				// width, so a 200-pixel title gives a 160 by 3 separator.
				return new Dimension((int)(titleLabel.getPreferredSize().width * .80), 3);
			}
		};
		gbc.insets = new Insets(5, 0, 5, 0);
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.VERTICAL;
		panel.add(sep, gbc);
		
		ServerGroupList sl = FIXometer.getInstance().getServerGroupList();
		Vector serverGroups = sl.getServerGroups();
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		// knt counts only the server rows actually added, so rows stay contiguous from grid row 2
		// even when servers are skipped.
		int knt = 0;
		for (int i = 0; i < serverGroups.size(); i++) {
			ServerGroup serverGroup = (ServerGroup)serverGroups.elementAt(i);
			Vector servers = serverGroup.getServers();
			if (servers != null) {
				for (int j = 0; j < servers.size(); j++) {
					Server server = (Server)servers.elementAt(j);
					String version = server.executeCommand("version");
					// A null reply leaves the server out, and an empty reply is shown as "Down".
					// With three servers answering, rows 2 to 4 are filled and the second
					// separator lands in row 5.
					if (version != null) {
						JLabel serverLabel = new JLabel(server.getName(), SwingConstants.RIGHT);
						serverLabel.setFont(boldFont);
						gbc.gridx = 0;
						gbc.gridy = knt + 2;
						gbc.anchor = GridBagConstraints.EAST;
						panel.add(serverLabel, gbc);
						gbc.gridx = 1;
						gbc.anchor = GridBagConstraints.WEST;
						panel.add(new JLabel(" - " + (version.length() == 0 ? "Down" : version)), gbc);
						knt ++;
					}
				}
			}
		}
		JSeparator sep2 = new JSeparator() {
			public Dimension getPreferredSize() {
				// Sized at layout time from the dialog's own current width, 95 percent of it.
				return new Dimension((int)(AboutDialog.this.getSize().width * .95), 3);
			}
		};
		
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.gridy = knt + 2;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(10, 0, 0, 0);
		panel.add(sep2, gbc);
		
		topPanel.add(panel, BorderLayout.SOUTH);
		
		JButton ok = new JButton("OK");
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(ok);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dispose();
			}
		});
		JComponent cp = (JComponent)getContentPane();
		cp.add(topPanel, BorderLayout.CENTER);
		cp.add(buttonPanel, BorderLayout.SOUTH);
		setResizable(false);
		pack();
	}
}
