/*
 * Runs a Swing dialog that upgrades a connected unit from an upgrade file: a logo, an upgrade
 * button and an exit button sit above a status panel. The upgrade button hands the file to the
 * shared WorkerThread, which calls back on the Swing thread through OnStart, OnProgress,
 * OnLogInformation, OnError and OnFinish. OnUnitsChanged reacts to units being plugged in or
 * removed. Every state change ends in UpdateUi, which decides from the busy state, unit count and
 * run history which buttons are enabled.
 */
package ui;

import common.ClientSoftware;
import common.EZUpgrade;
import common.INTRIGUE;

import functionality.VersionHelper;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UpgradeDialog extends DialogHelper {
    /**
     * Icon and buttons are built with the dialog; each button takes its label, tooltip and
     * behaviour from the action it is given.
     */
    private JLabel m_LabelIcon = new JLabel();
    private JButton m_ButtonExit = new JButton(new ActionExit());
    private JButton m_ButtonUpgrade = new JButton(new ActionUpgrade());

    /**
     * Upgrade button action: its text and tooltip come from label keys, and a click goes to
     * Upgrade.
     */
    public class ActionUpgrade extends AbstractAction {
        public ActionUpgrade() {
            putValue(Action.NAME, getLabel("LabelUpgrade"));
            putValue(Action.SHORT_DESCRIPTION, getLabel("LabelUpgradeTip"));
        }
        public void actionPerformed(ActionEvent ae) {
            Upgrade();
        }
    }

    /**
     * The filename is wrapped in an EZUpgrade and passed to the base dialog, which GetEZFile later
     * returns. The dialog is laid out, filled and shown all within the constructor.
     */
    public UpgradeDialog(IDialogWatcher i_watcher, WorkerThread i_Worker, String i_Filename) {
        super(i_watcher, i_Worker, new EZUpgrade(i_Filename));

        setTitle(getLabel("LabelUpgradeAppName") + " " + ClientSoftware.GetVersionAsString());
        m_Status = new StatusPanel();

        ImageIcon pImage = CreateImageIcon("ImgHarmonyLogo");
        m_LabelIcon.setIcon(pImage);

        Container pContent = getContentPane();
        pContent.setLayout(new BorderLayout());

        JPanel NorthPanel = new JPanel();
        NorthPanel.setLayout(new FlowLayout());
        NorthPanel.add(m_LabelIcon);
        NorthPanel.add(m_ButtonUpgrade);
        NorthPanel.add(m_ButtonExit);
        pContent.add(NorthPanel, BorderLayout.NORTH);

        pContent.add(m_Status, BorderLayout.CENTER);

        // A unit's version lines are logged only when the worker already reports a connection;
        // otherwise the dialog asks for a unit to be connected.
        if (m_Worker.IsUnitConnected()) {
            DisplayUnitInfo();
            SetInstruction("StartUpgrade");
        } else {
            SetInstruction("NoHarmony");
        }

        // Buttons get their state before pack and show, so the first frame the user sees is
        // already correct.
        UpdateUi();

        pack();
        setToScreenCenter();

        show();
        BringToFront();
    }

    public void OnStart() {
        super.OnStart();
        SetInstruction("Upgrading");
        UpdateUi();
    }

    /**
     * After an error the dialog stays open so the error can be read; a clean finish closes it
     * straight away through Exit.
     */
    public void OnFinish() {
        super.OnFinish();
        SetInstruction("FinishUpgrade");
        UpdateUi();

        if (!WasError()) {
            Exit();
        }
    }

    public void OnProgress(double i_Progress) {
        m_Status.SetProgress(i_Progress);
    }

    public void OnLogInformation(String i_Information) {
        m_Status.AddLogInformation(i_Information);
    }

    public void OnError(String i_Error) {
        super.OnError(i_Error);
        // The error code is turned into a message key by prefixing it, so an error "Foo" is shown
        // as the message "ErrorFoo".
        m_Status.SetError(getMessage("Error" + i_Error));
    }

    /**
     * The upgrade file is deleted only when preferences ask for cleanup. The watcher is told of
     * the exit after the window is disposed.
     */
    public void Exit() {
        if (m_Preferences.ShouldCleanupFiles()) {
            GetEZFile().delete();
        }

        dispose();
        notifyDialogWatcherOfExit();
    }

    /**
     * A click while the worker is busy is ignored rather than queued, but UpdateUi still runs to
     * refresh the buttons.
     */
    private void Upgrade() {
        INTRIGUE.ASSERT_PTR(m_Worker);
        if (m_Worker.IsIdle()) {
            m_Worker.AttemptToUpgrade(this, GetEZFile());
        }
        UpdateUi();
    }

    public void OnUnitsChanged(boolean connected) {
        // The old log is cleared first so lines about a removed unit do not mix with those of the
        // new one.
        m_Status.ClearLogInformation();

        if (connected) {
            DisplayUnitInfo();
            SetInstruction("StartUpgrade");
        } else {
            SetInstruction("NoHarmony");
        }
        UpdateUi();
    }

    /**
     * While busy, both buttons are disabled, but Exit is enabled again unless exactly one unit is
     * present. For example, if the unit is unplugged mid-run, Exit becomes usable. While idle,
     * Exit is enabled, and Upgrade is enabled only with exactly one unit and no run yet.
     */
    public void UpdateUi() {
        if (IsBusy()) {
            m_ButtonExit.setEnabled(false);
            m_ButtonUpgrade.setEnabled(false);
            if (!m_Worker.HasSingleUnit()) {
                m_ButtonExit.setEnabled(true);
            }
        } else {
            if (m_Worker.HasSingleUnit()) {
                if (!HasRun()) {
                    m_ButtonUpgrade.setEnabled(true);
                } else {
                    m_ButtonUpgrade.setEnabled(false);
                }
            } else {
                m_ButtonUpgrade.setEnabled(false);
            }
            m_ButtonExit.setEnabled(true);
        }
    }

    /**
     * Logs three lines: the client software version and the unit's hardware and firmware
     * revisions, read through a version helper the worker builds.
     */
    private void DisplayUnitInfo() {
        VersionHelper vh = m_Worker.GetUnitVersionHelper();
        m_Status.AddLogInformation(getMessage("InformationSwVer") + ": " + ClientSoftware.GetVersionAsString());
        m_Status.AddLogInformation("Hardware version " + vh.getFriendlyHardwareRevision());
        m_Status.AddLogInformation("Firmware version " + vh.getFriendlyFirmwareRevision());
    }
}
