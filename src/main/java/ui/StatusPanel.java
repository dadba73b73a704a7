/*
 * Shows task progress as a bar across the top, with an instruction label and a scrolling log list
 * below them inside a titled border. Callers pass progress as a fraction from 0 to 1, which is
 * scaled to the bar's 0 to 100 range. Log lines are appended to a list model, and the list scrolls
 * to keep the newest line in view. Error and instruction text are wrapped in HTML so that Swing
 * renders markup in them.
 */
package ui;

import common.INTRIGUE;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * This panel displays the progress of the current execution task, and is the
 * default panel that is displayed before execution of said task.
 * 
 */

public class StatusPanel extends JPanel {

	/**
	 * Display progress for the completion of our stuff.
	 */
	private JProgressBar m_Progress = new JProgressBar(0, 100);

	/**
	 * Provide a handy little label.
	 */
	private JLabel m_LabelInstructions = new JLabel();

	/**
	 * Information display so that people know what we are doing.
	 */
	private JList m_ListInformation = new JList();
	private JScrollPane m_ScrollInformation = null;

	private DefaultListModel m_ListInformationModel = new DefaultListModel();

	/**
	 * Build up a new status panel.
	 */
	public StatusPanel() {
		
		m_ListInformation.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_ListInformation.setLayoutOrientation(JList.VERTICAL);
		m_ListInformation.setVisibleRowCount(-1);
		m_ListInformation.setModel(m_ListInformationModel);

		// The fixed preferred size keeps the instruction area at 400x100 whatever text it holds.
		m_LabelInstructions.setPreferredSize(new Dimension(400, 100));
		m_LabelInstructions.setVerticalAlignment(SwingConstants.TOP);
		m_LabelInstructions.setHorizontalAlignment(SwingConstants.LEADING);
		
		setLayout(new BorderLayout());
		add(m_Progress, BorderLayout.NORTH);

		JPanel CenterPanel = new JPanel();
		CenterPanel.setBorder(BorderFactory
				.createTitledBorder(MessageTranslator.getLabel("LabelStatus")));
		CenterPanel.setLayout(new BorderLayout());
		JPanel NorthPanel = new JPanel();
		NorthPanel.setLayout(new FlowLayout());
		NorthPanel.add(m_LabelInstructions);
		CenterPanel.add(NorthPanel, BorderLayout.NORTH);
		m_ScrollInformation = new JScrollPane(m_ListInformation);
		m_ScrollInformation.setPreferredSize(new Dimension(400, 150));
		CenterPanel.add(m_ScrollInformation, BorderLayout.CENTER);
		add(CenterPanel, BorderLayout.CENTER);
	}

	public void SetProgress(double i_Progress) {
		INTRIGUE.ASSERT(i_Progress >= 0.0);
		INTRIGUE.ASSERT(i_Progress <= 1.0);

		// The fraction is scaled and then truncated toward zero, so 0.456 becomes 45 and 1.0
		// becomes 100.
		m_Progress.setValue((int) (i_Progress * 100));
	}

	public void AddLogInformation(String i_Information) {
		m_ListInformationModel.addElement(i_Information);
		// The newest entry sits at index size minus one, so the third entry added is at index 2;
		// scrolling there keeps the latest line in view.
		m_ListInformation.ensureIndexIsVisible(m_ListInformationModel.getSize() - 1);
	}

	public void ClearLogInformation() {
		m_ListInformationModel.removeAllElements();
	}

	public void SetError(String i_Error) {
		// The HTML wrapper makes the list render this entry in red, and any markup inside i_Error
		// is rendered as well.
		AddLogInformation("<html><body>" + "<font color=\"red\">ERROR: "
				+ i_Error + "</font>" + "</body></html>");
	}

	public void SetInstruction(String i_Text) {
		// With the HTML wrapper, the label can wrap long instructions within its fixed width
		// instead of showing them on one line.
		String text = "<html><body>" + i_Text + "</body></html>";
		m_LabelInstructions.setText(text);
	}
}
