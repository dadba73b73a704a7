package ui;

import common.ClientSoftware;
import common.INTRIGUE;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Preferences dialog.
 * 
 */

public class PreferencesDialog extends JFrame {
	
	// Current and old preferences and setup panels.
	private PreferenceHolder m_TargetPreferences = null;
	private PreferenceHolder m_CurrentPreferences = null;
	private WatchDirectoryPanel m_WatchDirectoryPanel = null;
	private ProxySetupPanel m_ProxySetupPanel = null;
	private SSLSetupPanel m_SSLSetupPanel = null;
	private ImageIcon m_windowIcon = null;

	/**
	 * Create our preference dialog.
	 * 
	 * @param i_Preferences
	 *            Preferences currently in use.
	 */
	public PreferencesDialog(PreferenceHolder i_Preferences) {
		setTitle(MessageTranslator.getLabel("LabelPreferencesTitle") + " " + ClientSoftware.GetVersionAsString());
		setResizable(false);
		
		INTRIGUE.ASSERT_PTR(i_Preferences);
		
		// Save aside the preferences.
		m_TargetPreferences = i_Preferences;
		// The panels edit this clone, not the caller's object; the caller's preferences change
		// only when Commit copies the clone back on a successful OK.
		m_CurrentPreferences = (PreferenceHolder)(i_Preferences.clone());

		// Add the icon to the title bar.
		if (!PreferenceHolder.IsMacOsx()) {
			m_windowIcon = MessageTranslator.CreateImageIcon("ImgFrameIcon");
			if (m_windowIcon != null) {
				setIconImage(m_windowIcon.getImage());
			}
		}
		
		// All three panels share the one clone, so each one sees the others' changes; the SSL
		// panel is built and validated though no tab shows it.
		m_WatchDirectoryPanel = new WatchDirectoryPanel(m_CurrentPreferences);
		m_ProxySetupPanel = new ProxySetupPanel(m_CurrentPreferences);
		m_SSLSetupPanel = new SSLSetupPanel(m_CurrentPreferences);

		// Add to our content pane.
		Container pContent = getContentPane();
		
		// And create a tabbed display of these areas.
		JTabbedPane pTabbedPane = new JTabbedPane();

		// The Files Panel is only displayed on Mac OSX.
		if (PreferenceHolder.IsMacOsx()) {
			pTabbedPane.addTab(MessageTranslator.getLabel("LabelFilesTab"), m_WatchDirectoryPanel);
		}
		pTabbedPane.addTab(MessageTranslator.getLabel("LabelProxyTab"), m_ProxySetupPanel);
		
		// Display Panel
		pContent.add(pTabbedPane, BorderLayout.CENTER);
		
		// Initialize the configuration to match our preferences.
		m_WatchDirectoryPanel.UpdateUi();
		m_ProxySetupPanel.UpdateUi();
		m_SSLSetupPanel.UpdateUi();
		
		// Enable the listeners.
		m_WatchDirectoryPanel.EnableCheckboxListener();
		m_ProxySetupPanel.EnableCheckboxListener();
		m_SSLSetupPanel.EnableCheckboxListener();		

		// Allow for a single way out and submit the information.
		JPanel okPanel = new JPanel(new FlowLayout());
		JButton okButton = new JButton(MessageTranslator.getLabel("LabelOk"));
		okPanel.add(okButton);
		getContentPane().add(okPanel, BorderLayout.SOUTH);
		okButton.addActionListener(new OkActionListener());		

		// Display the window.
		pack();
		// The width is fixed at 480 after pack so every tab shares one width; the packed height is
		// kept.
		setSize(new Dimension(480, getHeight()));
		// Centering must come after the final size is set, as it reads the current bounds.
		setToScreenCenter();
	}

	// Allows us to display ourself in the screen's center.
	public void setToScreenCenter()
	{
	    // Calculate the Top and bottom locations for the window.
	    Dimension dim = getToolkit().getScreenSize();
	    Rectangle bounds = getBounds();
	    // A window larger than the screen gets a negative offset and is placed partly off-screen.
	    setLocation((dim.width - bounds.width) / 2, 
	                (dim.height - bounds.height) / 2);
	}

	
	// Action listener to complete the preference dialog when the
	// user wants to be done with us.

	private class OkActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Validate also saves, so each panel that passes stores its settings even when a later
			// panel fails; the &= keeps running every panel's check instead of stopping at the
			// first failure.
			boolean isValidSetup = m_WatchDirectoryPanel.Validate();
			isValidSetup &= m_ProxySetupPanel.Validate();
			isValidSetup &= m_SSLSetupPanel.Validate();
			if (isValidSetup) {
				Commit();
				dispose();
			}
		}
	}
	
	/**
	 * Commit our current preferences to the old preference.
	 */
	public void Commit() {
		// Copies the edited clone onto the caller's preferences, so the caller's object holds the
		// new values.
		m_CurrentPreferences.CopyTo(m_TargetPreferences);
	}
	
	/**
	 * Revert our current preferences back to the old preferences.
	 */
	public void Revert() {
		// Overwrites the working clone with the caller's preferences, discarding any edits made in
		// the panels.
		m_TargetPreferences.CopyTo(m_CurrentPreferences);
	}
	
	/**
	 * Sub-panel for watching the directory.
	 */
	private class WatchDirectoryPanel extends JPanel implements	ItemListener {
		
		private PreferenceHolder m_Preferences = null;
		private JCheckBox m_CheckWatch = null;
		private JCheckBox m_CheckDelete = null;
		private JTextField m_EditDirectory = new JTextField();
		private JButton m_ButtonBrowse = new JButton(new ActionBrowse()); 

		// Action listener to complete the preference dialog when the
		// user wants to be done with us.

		private class OkActionListener implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				boolean cleanup = m_CheckDelete.isSelected();
				String dir = m_EditDirectory.getText();
				
				m_CurrentPreferences.SetCleanupFiles(cleanup);
				m_CurrentPreferences.SetWatchDirectory(dir);

				m_Preferences.Save();
				dispose();
			}
		}
		
		// Special action way just for enabling the UI.

		private class ActionBrowse extends AbstractAction {
			public ActionBrowse() {
				putValue(NAME, MessageTranslator.getLabel("LabelSelect"));
			}
			
			public void actionPerformed(ActionEvent ae) {
				String dir = ChooseFolder();
				// ChooseFolder returns an empty string on cancel, so an empty result leaves the
				// fields unchanged.
				if (!dir.equals("")) {
					// Choosing a folder turns watching on; the checkbox listener then enables the
					// delete box and directory field.
					m_CheckWatch.setSelected(true);
					m_CheckWatch.setEnabled(true);
					m_EditDirectory.setText(dir);
					m_EditDirectory.setEnabled(true);
				}
			}
		}

		/**
		 * Create the panel.
		 */
		public WatchDirectoryPanel(PreferenceHolder i_Preferences) {
			
			// Create a pocket panel.
			JPanel controlPanel = new JPanel(new BorderLayout());
			
			m_Preferences = i_Preferences;
			setLayout(new BorderLayout());
			m_CheckWatch = new JCheckBox(MessageTranslator.getLabel("LabelWatchFolder"), m_Preferences.ShouldWatchDirectory());
			m_CheckDelete = new JCheckBox(MessageTranslator.getLabel("LabelCleanupFiles"), m_Preferences.ShouldCleanupFiles());

			// First add the checkbox panel.
			JPanel checkboxPanel = new JPanel(new GridLayout(1, 2));
			checkboxPanel.add(m_CheckWatch);
			checkboxPanel.add(m_CheckDelete);
			controlPanel.add(checkboxPanel, BorderLayout.NORTH);

			// Now the pocket panel.
			controlPanel.add(new JLabel(MessageTranslator.getLabel("LabelDownloadFolder") + " "),
					BorderLayout.WEST);
			controlPanel.add(m_ButtonBrowse, BorderLayout.EAST);
			m_EditDirectory.setText(m_Preferences.GetWatchDirectory());
			controlPanel.add(m_EditDirectory, BorderLayout.CENTER);

			// Add the top level panel we added/
			add(controlPanel, BorderLayout.CENTER);
		}

		
		public void EnableCheckboxListener()
		{
			m_CheckWatch.addItemListener(this);
		}
		
		/**
		 * Listen to the checkbox and set the enable flag on the drop directory.
		 * 
		 * @param i_Event
		 *            Event causing this call back.
		 */
		public void itemStateChanged(ItemEvent i_Event) {
			// Only the watch checkbox is registered with this listener.
			INTRIGUE.ASSERT(i_Event.getItemSelectable() == m_CheckWatch);
			if (m_CheckWatch.isSelected()) {
				m_CheckDelete.setEnabled(true);			    
				m_EditDirectory.setEnabled(true);
			} else {
				// Turning watching off also clears cleanup and the directory, so no folder is kept
				// while watching is off.
				m_CheckDelete.setSelected(false);
				m_CheckDelete.setEnabled(false);			    
				m_EditDirectory.setText("");
				m_EditDirectory.setEnabled(false);
			}
		}
		
		
		public boolean Validate() {
			String dir = m_EditDirectory.getText();
			// A checked watch box needs a non-empty directory; with watching off an empty
			// directory is accepted and saved.
			if (m_CheckWatch.isSelected() && (dir.length() == 0 || dir == null)) {
				return false;
			}
			
			// Save settings.
			m_Preferences.SetWatchDirectory(dir);
			m_Preferences.SetCleanupFiles(m_CheckDelete.isSelected());
			m_Preferences.Save();			

			return true;
		}

		// Finder for directories.
		private class DirFilter extends FileFilter {
			/* (non-Javadoc)
			 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
			 */
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}				
				return false;
			}

			/* (non-Javadoc)
			 * @see javax.swing.filechooser.FileFilter#getDescription()
			 */
			public String getDescription() {
				return "Acme Remote";
			}
		}

		/**
		 * Present a file chooser and return the directory.
		 */
		public String ChooseFolder() {
			JFileChooser pDialog = new JFileChooser();
			pDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			pDialog.setFileFilter(new DirFilter());
			// Starts the chooser at the directory currently typed, or at the default location when
			// the text is empty.
			pDialog.setSelectedFile(new File(m_EditDirectory.getText()));
			pDialog.setApproveButtonText(MessageTranslator.getLabel("LabelChooseDirectory"));
			String Directory = "";
			// A null parent and null title let the chooser use default placement and the approve
			// text as its title.
			if (pDialog.showDialog(null, null) == JFileChooser.APPROVE_OPTION) {
				Directory = pDialog.getSelectedFile().getPath();
			}
			return Directory;
		}

		/**
		 * Update the ui to match the current state of the preferences.
		 */
		private void UpdateUi() {
			if (m_Preferences.ShouldWatchDirectory()) {
				INTRIGUE.TRACE("Setting text to" + m_Preferences.GetWatchDirectory());
				m_CheckWatch.setSelected(true);
				m_EditDirectory.setText(m_Preferences.GetWatchDirectory());
				m_EditDirectory.setEnabled(true);
                m_CheckDelete.setEnabled(true);                             
                m_CheckDelete.setSelected(m_Preferences.ShouldCleanupFiles());
			} else {
				m_CheckWatch.setSelected(false);
			    m_CheckDelete.setSelected(false);			    
			    m_CheckDelete.setEnabled(false);			    
				m_EditDirectory.setEnabled(false);
				m_EditDirectory.setText("");
			}
		}				
	}
	
	
	/**
	 * Sub-panel for use of an HTTP Proxy.
	 */
	private class ProxySetupPanel extends JPanel implements ItemListener {
		
		private PreferenceHolder m_Preferences = null;
		private JCheckBox m_UseProxy = new JCheckBox(MessageTranslator.getLabel("LabelProxyEnable"));
		private JTextField m_ProxyHost = new JTextField();
		private JTextField m_ProxyPort = new JTextField();
		public JLabel m_portErrorLabel = null;

		private class OkActionListener implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				boolean useProxy = m_UseProxy.isSelected();
				String proxyHost = m_ProxyHost.getText();
				String proxyPort = m_ProxyPort.getText();
				int proxyPortNumber = -1;
				boolean isValidSetup = false;
				
				if (proxyPort.length() > 0) {
					try {
						proxyPortNumber = Integer.parseInt(proxyPort);
						if (m_portErrorLabel.getText().length() > 0) {
							m_portErrorLabel.setText("");
						}
						isValidSetup = true;			
						
					} catch (java.lang.NumberFormatException xcp) {
						m_portErrorLabel.setText("<html><body>&nbsp;&nbsp;<font color=\"red\">Port must be a number</font></body></html>");
						return;
					}
					// A port that parses but falls outside 0 to 65535 is rejected.
					if ((proxyPortNumber < 0) || (proxyPortNumber > 65535)) {
						m_portErrorLabel.setText("<html><body>&nbsp;" +
								"&nbsp;<font color=\"red\">Port out of range</font></body></html>");
						isValidSetup = false;
					}
				}
				if (isValidSetup) {
					SetProxyUsage(useProxy);
					SetProxyProps(proxyHost, proxyPort);
					m_Preferences.Save();
				}
			}
		}

		/**
		 * Create the proxy panel.
		 * @param i_Preferences Preferences we are setting.
		 */
		public ProxySetupPanel(PreferenceHolder i_Preferences) {
			// Create a pocket panel.
			JPanel controlPanel = new JPanel(new BorderLayout());
			
			m_Preferences = i_Preferences;
			setLayout(new BorderLayout());			

			// First add the checkbox panel.
			JPanel checkboxPanel = new JPanel(new GridLayout(1, 2));
			checkboxPanel.add(m_UseProxy);
			controlPanel.add(checkboxPanel, BorderLayout.NORTH);
			
			JPanel proxyDetailsPanel = new JPanel(new GridLayout(2, 3));
			proxyDetailsPanel.add(new JLabel(MessageTranslator.getLabel("LabelProxyHost")));
			proxyDetailsPanel.add(m_ProxyHost);

			// add blank label
			proxyDetailsPanel.add(new JLabel(""));
			
			proxyDetailsPanel.add(new JLabel(MessageTranslator.getLabel("LabelProxyPort")));
			proxyDetailsPanel.add(m_ProxyPort);
			m_portErrorLabel = new JLabel("");
			proxyDetailsPanel.add(m_portErrorLabel);

			controlPanel.add(proxyDetailsPanel, BorderLayout.CENTER);	

			// Add it all to the top level panel.
			add(controlPanel, BorderLayout.CENTER);
		}
		
		public boolean Validate() {
			boolean useProxy = m_UseProxy.isSelected();
			String proxyHost = m_ProxyHost.getText();
			String proxyPort = m_ProxyPort.getText();
			int proxyPortNumber = -1;
			
			// An empty port is not checked, so the host and an empty port are saved as entered.
			if (proxyPort.length() > 0) {
				try {
					proxyPortNumber = Integer.parseInt(proxyPort);
					if (m_portErrorLabel.getText().length() > 0) {
						m_portErrorLabel.setText("");
					}	
				} catch (java.lang.NumberFormatException xcp) {
					m_portErrorLabel.setText("<html><body>&nbsp;&nbsp;<font color=\"red\">" +
							MessageTranslator.Translate("ErrorInvalidPortNumNAN" ) + 
							"</font></body></html>");
					return false;					
				}
				// Port numbers are 16-bit, so 65535 is the largest allowed; 0 is accepted.
				if ((proxyPortNumber < 0) || (proxyPortNumber > 65535)) {
					m_portErrorLabel.setText("<html><body>&nbsp;" +
							"&nbsp;<font color=\"red\">" + 
							MessageTranslator.Translate(
								"ErrorInvalidPortNumRange") +
							"</font></body></html>");
					return false;
				}
			}
			
			// The proxy checkbox state is saved even when disabled, while the host and port text
			// are stored as typed.
			SetProxyUsage(useProxy);
			SetProxyProps(proxyHost, proxyPort);
			m_Preferences.Save();			

			return true;
		}
		
		/**
		 * Enable the listener to know when the checkbox is checked.
		 */
		public void EnableCheckboxListener() {
			m_UseProxy.addItemListener(this);
		}

		/**
		 * Listen to the checkbox and set the enable flag on the proxy.
		 * 
		 * @param i_Event
		 *            Event causing this call back.
		 */
		public void itemStateChanged(ItemEvent i_Event) {
			assert i_Event.getItemSelectable() == m_UseProxy;
			if (m_UseProxy.isSelected()) {
				m_ProxyHost.setEnabled(true);
				m_ProxyPort.setEnabled(true);
			} else {
				// Leaving a box that is already deselected unchanged fires no further item event.
				m_UseProxy.setSelected(false);
				m_ProxyHost.setEnabled(false);
				m_ProxyPort.setEnabled(false);
			}
		}
		
		/**
         * Set the usage of a proxy on the preferences.
         */
        public void SetProxyUsage(boolean useProxy) {
            if (useProxy) {                
                m_Preferences.EnableProxy();
            } else {                
                m_Preferences.DisableProxy();
            }
        }
        
        /**
         * Set the proxy host and port on the preferences.
         */
        public void SetProxyProps(String proxyHost, String proxyPort) {
            m_Preferences.SetProxyHost(proxyHost);
            m_Preferences.SetProxyPort(proxyPort);
        }
        
		/**
		 * Update the ui to match the current state of the preferences.
		 */
		private void UpdateUi() {
			if (m_Preferences.ShouldUseProxy()) {
				INTRIGUE.TRACE("Using Proxy Host:Port "
						+ m_Preferences.GetProxyHost() + ":"	+ m_Preferences.GetProxyPort());
				m_UseProxy.setSelected(true);

				m_ProxyHost.setText(m_Preferences.GetProxyHost());
				m_ProxyPort.setText(m_Preferences.GetProxyPort());
				
			} else {
				m_UseProxy.setSelected(false);
				// When the proxy is off the fields are disabled but still hold the stored host and
				// port, so OK keeps them.
				m_ProxyHost.setText(m_Preferences.GetProxyHost());
				m_ProxyPort.setText(m_Preferences.GetProxyPort());
				m_ProxyHost.setEnabled(false);
				m_ProxyPort.setEnabled(false);
			}
		}
	}
	
	/**
	 * Sub-panel for use of an Secure HTTP.
	 */
	private class SSLSetupPanel extends JPanel implements ItemListener {
		
		private PreferenceHolder m_Preferences = null;
		private JCheckBox m_UseSSL = new JCheckBox("Enable SSL");

		private class OkActionListener implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				boolean useSSL = m_UseSSL.isSelected();				
				boolean isValidSetup = true;
				if (isValidSetup) {
					SetSSLUsage(useSSL);
					m_Preferences.Save();
				}
			}
		}

		/**
		 * Create the SSL panel.
		 * @param i_Preferences Preferences we are setting.
		 */
		public SSLSetupPanel(PreferenceHolder i_Preferences) {
			// Create a pocket panel.
			JPanel controlPanel = new JPanel(new BorderLayout());
			
			m_Preferences = i_Preferences;
			setLayout(new BorderLayout());			

			// First add the checkbox panel.
			JPanel checkboxPanel = new JPanel(new GridLayout(1, 2));
			checkboxPanel.add(m_UseSSL);
			controlPanel.add(checkboxPanel, BorderLayout.NORTH);

			// Add it all to the top level panel.
			add(controlPanel, BorderLayout.CENTER);
		}
		
		public boolean Validate() {
			SetSSLUsage(m_UseSSL.isSelected());
			m_Preferences.Save();
			return true;
		}
		
		/**
		 * Enable the listener to know when the checkbox is checked.
		 */
		public void EnableCheckboxListener() {
			m_UseSSL.addItemListener(this);
		}

		/**
		 * Listen to the SSL checkbox.
		 * 
		 * @param i_Event
		 *            Event causing this call back.
		 */
		public void itemStateChanged(ItemEvent i_Event) {
			assert i_Event.getItemSelectable() == m_UseSSL;
			if (!m_UseSSL.isSelected()) {
				m_UseSSL.setSelected(false);
			}
		}
		
		/**
         * Set the usage of SSL on the preferences.
         */
        public void SetSSLUsage(boolean useSSL) {
            if (useSSL) {                
                m_Preferences.EnableSSL();
            } else {
                m_Preferences.DisableSSL();
            }
        }
        
		/**
		 * Update the ui to match the current state of the preferences.
		 */
		private void UpdateUi() {
			if (m_Preferences.ShouldUseSSL()) {
				m_UseSSL.setSelected(true);
			} else {
				m_UseSSL.setSelected(false);
			}
		}
	}
			
}
