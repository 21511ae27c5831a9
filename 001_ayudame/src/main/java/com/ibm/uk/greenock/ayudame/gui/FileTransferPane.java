package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferListener;
import com.ibm.uk.greenock.ayudame.filetransfer.ForthFileTransfer;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileChunk;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileEnd;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileStart;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Implementación de un panel capaz de recibir y enviar ficheros mediante FORTH.
 * 
 */
public class FileTransferPane extends JPanel implements FileTransferListener {
	// Tipo de transferencias definidas para el indicador de la cantidad
	// transferida
	public int NONE = 0;
	public int SEND = 1;
	public int RECEIVE = 2;

	private JPanel titlePane = null;
	private JLabel fileTransferIcon = null;
	private JPanel centralPane = null;
	private JLabel statusLabel = null;
	private JProgressBar progressBar = null;
	private JButton cancelButton = null;
	private ForthFileTransfer fileTransfer = null;
	private JFileChooser fileChooser = new JFileChooser();

	private ForthConnection forthCon = null;
	private boolean transfering = false;

	private JLabel amountTransfered = null;
	/**
	 * Kept in whole kilobytes because the division that fills it is integer division, so files
	 * under 1024 bytes give 0.
	 */
	private float totalKb = 0;
	private String fileName = "";
	private int operation = NONE;
	private static Logger logger = Logger.getLogger(FileTransferPane.class.getName());

	/**
	 * Constructor por defecto.
	 */
	public FileTransferPane() {
		super();
		initialize();
	}

	/**
	 * Constructor con una conexión FORTH asignada.
	 * 
	 * @param forthCon conexión de este panel.
	 */
	public FileTransferPane(ForthConnection forthCon) {
		super();
		this.forthCon = forthCon;
		initialize();
	}

	/**
	 * Inicialización de la interfaz.
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		this.setPreferredSize(new Dimension(320, 240));
		this.add(getCentralPane(), BorderLayout.CENTER);
	}

	/**
	 * Panel central que contiene los componentes gráficos de transferencia de
	 * ficheros.
	 * 
	 * @return JPanel con los componentes visuales de la transferencia de ficheros.
	 */
	private JPanel getCentralPane() {
		if (centralPane == null) {
			centralPane = new JPanel();
			centralPane.setLayout(new GridBagLayout());

			// Indicadores de la transferencia
			statusLabel = new JLabel();
			amountTransfered = new JLabel();

			// Etiquetas y accesibilidad
			statusLabel.setText(Messages.getString("FileTransferPane.StatusLabelTransferring"));
			statusLabel.getAccessibleContext()
					.setAccessibleName(Messages.getString("FileTransferPane.StatusLabelAccessibleName"));

			amountTransfered.setText(Messages.getString("FileTransferPane.AmountTransferLabel"));
			amountTransfered.getAccessibleContext()
					.setAccessibleName(Messages.getString("FileTransferPane.AmountTransferAccessibleName"));

			// Layout
			GridBagConstraints statusLabelConstraints = new GridBagConstraints();
			GridBagConstraints progressBarConstraints = new GridBagConstraints();
			GridBagConstraints cancelButtonConstraints = new GridBagConstraints();
			GridBagConstraints amountTransferedConstraints = new GridBagConstraints();

			statusLabelConstraints.gridx = 0;
			statusLabelConstraints.gridy = 0;
			statusLabelConstraints.insets = new Insets(5, 20, 5, 20);
			statusLabelConstraints.anchor = GridBagConstraints.NORTHWEST;

			progressBarConstraints.gridx = 0;
			progressBarConstraints.gridy = 2;
			progressBarConstraints.insets = new Insets(5, 20, 5, 20);
			progressBarConstraints.weightx = 1;
			progressBarConstraints.fill = GridBagConstraints.HORIZONTAL;

			cancelButtonConstraints.gridx = 0;
			cancelButtonConstraints.gridy = 3;
			cancelButtonConstraints.insets = new Insets(5, 5, 5, 5);

			amountTransferedConstraints.gridx = 0;
			amountTransferedConstraints.gridy = 1;
			amountTransferedConstraints.anchor = GridBagConstraints.NORTHWEST;
			amountTransferedConstraints.insets = new Insets(0, 30, 5, 20);

			// Añadimos los componentes
			centralPane.add(statusLabel, statusLabelConstraints);
			centralPane.add(getProgressBar(), progressBarConstraints);
			centralPane.add(getCancelButton(), cancelButtonConstraints);
			centralPane.add(amountTransfered, amountTransferedConstraints);
		}
		return centralPane;
	}

	/**
	 * La barra usada para indicar el porcentaje del fichero transferido.
	 * 
	 * @return JProgressBar con la barra de progreso.
	 */
	private JProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = new JProgressBar();
			progressBar.getAccessibleContext()
					.setAccessibleName(Messages.getString("FileTransferPane.ProgressBarAccessibleName"));
			progressBar.setPreferredSize(new Dimension(140, 18));
		}
		return progressBar;
	}

	/**
	 * Botón para cancelar la transferencia.
	 * 
	 * @return JButton de cancelación de la transferencia.
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.getString("FileTransferPane.CancelButtonLabel"));
			cancelButton.getAccessibleContext()
					.setAccessibleName(Messages.getString("FileTransferPane.CancelButtonAccessibleName"));
			cancelButton.getAccessibleContext()
					.setAccessibleDescription(Messages.getString("FileTransferPane.CancelButtonAccessibleDesc"));

			// Manejador del botón cancelar
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only an active transfer is aborted and reported to the peer; the frame is
					// hidden in either case.
					if (transfering) {
						// Single quotes are doubled so MessageFormat treats them as literal text
						// instead of quoting markers.
						String patternTemp = Messages.getString("FileTransferPane.LogMsgInfoTransferCancel")
								.replaceAll("'", "''");
						Object[] messageArgs = { fileName };
						Messages.getFormatter().applyPattern(patternTemp);
						logger.info(Messages.getFormatter().format(messageArgs));
						fileTransfer.abort();
						transfering = false;

						if (forthCon != null && forthCon.isConnected()) {
							ForthPacket packet = new ForthPacket();

							// Paquete de cancelación de la transferencia
							packet.setType(15);
							try {
								forthCon.send(packet);
							} catch (ForthConIOException e1) {
								logger.log(Level.WARNING,
										Messages.getString("FileTransferPane.LogMsgErrorAborting"), e1);
							} catch (ForthConClosedException e1) {
								logger.log(Level.WARNING,
										Messages.getString("FileTransferPane.LogMsgErrorAborting"), e1);
							}

						}
					}
					// Cerramos el panel
					JOptionPane.getFrameForComponent(FileTransferPane.this).setVisible(false);
				}
			});
		}

		return cancelButton;
	}

	/**
	 * Envía un fichero mediante el protocolo de transferencia de ficheros FORTH.
	 */
	public void sendFile() {
		if (forthCon != null) {
			operation = SEND;
			fileChooser.setDialogTitle(Messages.getString("FileTransferPane.DialogTitleSend"));
			int result = fileChooser
					.showDialog(this, Messages.getString("FileTransferPane.FileChooserTitleSend"));

			if (result == JFileChooser.APPROVE_OPTION) {
				try {
					File file = fileChooser.getSelectedFile();
					// Creamos una nueva transferencia de ficheros
					fileTransfer = new ForthFileTransfer(forthCon, file);
					// Le indicamos quién será su panel
					fileTransfer.setTransferPane(this);

					// Hacemos una estimación de los KB con los que se trata
					totalKb = file.length() / 1024;
					fileName = file.getName();

					// Indicamos el comienzo
					String infoTransferStarted = Messages.getString("FileTransferPane.LogMsgInfoTransferStart")
							.replaceAll("'", "''");
					Object[] args = { fileName };
					Messages.getFormatter().applyPattern(infoTransferStarted);
					logger.info(Messages.getFormatter().format(args));

					// Creamos las etiquetas, la barra de progreso...
					infoTransferStarted = Messages.getString("FileTransferPane.StatusLabelTransferFile")
							.replaceAll("'", "''");
					Messages.getFormatter().applyPattern(infoTransferStarted);
					statusLabel.setText(Messages.getFormatter().format(args));

					infoTransferStarted = Messages.getString("FileTransferPane.AmountTransferInitial")
							.replaceAll("'", "''");
					Object[] args2 = { new Float(totalKb) };
					Messages.getFormatter().applyPattern(infoTransferStarted);
					amountTransfered.setText(Messages.getFormatter().format(args2));

					// The bar counts bytes in an int; files over Integer.MAX_VALUE bytes overflow
					// this cast.
					progressBar.setMaximum((int) file.length());
					progressBar.setValue(0);
					progressBar.setIndeterminate(false);
					cancelButton.setText(Messages.getString("FileTransferPane.CancelButtonLabel"));

					// Nos visualizamos

					JOptionPane.getFrameForComponent(this).setVisible(true);
					// Transferimos el fichero
					transfering = true;
					fileTransfer.start();
				} catch (ForthBadParametersException e) {
					String infoTransferFail = Messages.getString("FileTransferPane.LogMsgErrorSendFile")
							.replaceAll("'", "''");
					Object[] args = { fileName };
					Messages.getFormatter().applyPattern(infoTransferFail);
					logger.log(Level.WARNING, Messages.getFormatter().format(args), e);
				} catch (FileNotFoundException e) {
					String infoTransferNotOpen = Messages.getString("FileTransferPane.LogMsgErrorSendNotFound")
							.replaceAll("'", "''");
					Object[] args = { fileName };
					Messages.getFormatter().applyPattern(infoTransferNotOpen);
					logger.log(Level.WARNING, Messages.getFormatter().format(args), e);
				}
			}
		}
	}

	/**
	 * Actualiza el progreso de la transferencia. Distingue entre la recepción o
	 * el envío de ficheros.
	 * 
	 * @param bytesWrote Cuántos bytes se han escrito.
	 */
	public void update(long bytesWrote) {
		// Integer division again truncates; 3000 bytes shows as 2.0 KB.
		float transferedKb = bytesWrote / 1024;
		// Percentage is bytes*100/1024 divided by totalKb; with 51200 bytes of a 100 KB file this
		// gives 50. When totalKb is 0 the float division yields Infinity or NaN, and the int cast
		// gives Integer.MAX_VALUE or 0.
		int percentageTransfered = (int) (((bytesWrote * 100) / 1024) / totalKb);
		String infoTransferPartially = "";

		// Establecemos un formato diferente dependiendo del tipo de
		// transferencia
		if (operation == SEND) infoTransferPartially = Messages.getString("FileTransferPane.AmountTransferSend")
				.replaceAll("'", "''");
		else if (operation == RECEIVE) infoTransferPartially = Messages
				.getString("FileTransferPane.AmountTransferReceived").replaceAll("'", "''");

		Messages.getFormatter().applyPattern(infoTransferPartially);
		Object[] newArgs = { new Float(transferedKb), new Float(totalKb), new Integer(percentageTransfered) };
		amountTransfered.setText(Messages.getFormatter().format(newArgs));
		progressBar.setValue((int) bytesWrote);
	}

	/**
	 * Se informa de que el fichero se ha enviado con éxito.
	 */
	public void sendFileComplete() {
		String completedMessage = Messages.getString("FileTransferPane.StatusLabelTransferCompleted")
				.replaceAll("'", "''");
		Object[] args = { fileName };
		Messages.getFormatter().applyPattern(completedMessage);
		statusLabel.setText(Messages.getFormatter().format(args));
		completedMessage = Messages.getString("FileTransferPane.LogMsgInfoSentSuccess").replaceAll("'", "''");
		Messages.getFormatter().applyPattern(completedMessage);
		logger.info(Messages.getFormatter().format(args));
		progressBar.setValue(progressBar.getMaximum());

		cancelButton.setText(Messages.getString("FileTransferPane.CancelButtonLabelOK"));
		transfering = false;

		// Cerramos el panel
		JOptionPane.getFrameForComponent(this).setVisible(false);

		// Avisamos con un mensaje
		completedMessage = Messages.getString("FileTransferPane.DlgMsgInfoTransferSuccess").replaceAll("'", "''");
		Messages.getFormatter().applyPattern(completedMessage);
		JOptionPane.showMessageDialog(this, Messages.getFormatter().format(args),
				Messages.getString("FileTransferPane.InfoDialogSendTitle"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Configuramos el panel para una nueva recepción y avisamos de que intentamos
	 * recibir un fichero.
	 * 
	 * @param start Paquete de inicio de la transferencia.
	 * @see ForthFileStart
	 */
	public void newFileStart(ForthFileStart start) {
		// A second transfer start while busy is refused and only logged.
		if (!transfering) {
			try {
				JOptionPane.getFrameForComponent(this).setVisible(true);

				// Creamos una transferencia para la recepción. Se sobrecarga el constructor
				// ForthFileTransfer([Forthstart])
				fileTransfer = new ForthFileTransfer(start);
				// Comenzamos a recibir
				fileTransfer.start();

				// Hacemos una estimación de los KB con los que se trata
				totalKb = start.getTotalDWord() / 1024;
				// Only the last path element of the peer-supplied name is kept, so directories in
				// it are not recreated locally.
				fileName = new File(start.getName()).getName();

				// Indicamos el comienzo
				String infoTransferStarted = Messages.getString("FileTransferPane.LogMsgInfoTransferSucess")
						.replaceAll("'", "''");
				Messages.getFormatter().applyPattern(infoTransferStarted);
				Object[] args = { fileName };
				logger.info(Messages.getFormatter().format(args));

				infoTransferStarted = Messages.getString("FileTransferPane.StatusLabelTransferFile")
						.replaceAll("'", "''");
				Messages.getFormatter().applyPattern(infoTransferStarted);
				statusLabel.setText(Messages.getFormatter().format(args));

				infoTransferStarted = Messages.getString("FileTransferPane.AmountTransferInitial")
						.replaceAll("'", "''");
				Object[] args2 = { new Float(totalKb) };
				Messages.getFormatter().applyPattern(infoTransferStarted);
				amountTransfered.setText(Messages.getFormatter().format(args2));
				// Same int cast as for sending; the total size comes from the start packet, not
				// the file.
				progressBar.setMaximum((int) start.getTotalDWord());
				progressBar.setValue(0);
				progressBar.setIndeterminate(false);

				cancelButton.setText(Messages.getString("FileTransferPane.CancelButtonLabel"));

				JOptionPane.getFrameForComponent(this).setVisible(true);
				transfering = true;
			} catch (ForthBadParametersException e) {
				logger.log(Level.WARNING, Messages.getString("FileTransferPane.LogMsgErrorReceiveFile"), e);
			}
		} else {
			logger.warning(Messages.getString("FileTransferPane.LogMsgNewTransferWhileBusy"));
		}
	}

	/**
	 * Último paquete de una transferencia de ficheros. El fichero recibido se
	 * mueve al directorio de transferencias y se cierra el panel.
	 * 
	 * @param end Paquete final de la transferencia de datos.
	 * @see ForthFileEnd
	 */
	public void newFileEnd(ForthFileEnd end) {
		if (transfering) {
			// The end packet is handed over first, then join waits for the transfer thread so the
			// file is complete before it is moved.
			fileTransfer.processFileEnd(end);
			try {
				fileTransfer.join();
			} catch (InterruptedException e) {
				logger.log(Level.WARNING,
						Messages.getString("FileTransferPane.LogMsgThreadInterrupted"), e);
			}

			// Mover a directorio final
			String fileTransferPath = Preferences.INSTANCE.getFileTransferDir();
			File transferDir = new File(fileTransferPath);
			// mkdir creates only the last directory level and its result is not checked.
			transferDir.mkdir();
			// renameTo returns false on failure and the result is ignored, so the received file
			// can stay where the transfer left it.
			fileTransfer.getFile()
					.renameTo(new File(fileTransferPath + System.getProperty("file.separator") + fileName));

			// Cerramos
			cancelButton.setText(Messages.getString("FileTransferPane.CancelButtonLabelOK"));
			transfering = false;
			JOptionPane.getFrameForComponent(this).setVisible(false);

			// Información
			String infoTransferSucess = Messages.getString("FileTransferPane.LogMsgInfoTransferSucess")
					.replaceAll("'", "''");
			Object[] args = { fileName };
			Messages.getFormatter().applyPattern(infoTransferSucess);
			JOptionPane.showMessageDialog(this, Messages.getFormatter().format(args),
					Messages.getString("FileTransferPane.InfoDialogReceiveTitle"),
					JOptionPane.INFORMATION_MESSAGE);
			// The formatter still holds the success pattern applied above, so the log repeats the
			// dialog text.
			logger.info(Messages.getFormatter().format(args));
		} else {
			logger.warning(Messages.getString("FileTransferPane.LogMsgErrorNotInTransferFileEnd"));
		}
	}

	/**
	 * Recibir un fragmento del fichero que se nos transfiere.
	 * 
	 * @param chunk Fragmento.
	 * @see ForthFileChunk
	 */
	public void newFileChunk(ForthFileChunk chunk) {
		if (transfering) {
			fileTransfer.processChunk(chunk);

			// Información
			long chunkTransfered = (chunk.getOffsetDWord() + chunk.getData().length);
			float transferedKb = chunkTransfered / 1024;
			int percentageTransfered = (int) (((chunkTransfered * 100) / 1024) / totalKb);
			String infoTransferPartially = Messages.getString("FileTransferPane.AmountTransferred")
					.replaceAll("'", "''");
			Object[] args = { new Float(transferedKb), new Float(totalKb), new Integer(percentageTransfered) };
			Messages.getFormatter().applyPattern(infoTransferPartially);
			amountTransfered.setText(Messages.getFormatter().format(args));
			// The bar is set to the chunk start offset, not its end, so it stays one chunk behind
			// the label.
			progressBar.setValue((int) chunk.getOffsetDWord());
		} else {
			logger.warning(Messages.getString("FileTransferPane.LogMsgErrorNotInTransferFileChunk"));
		}
	}

	/**
	 * La transferencia ha sido cancelada desde el otro punto de la conexión.
	 */
	public void transferAborted() {
		// A peer abort arriving when idle is silently ignored.
		if (transfering) {
			fileTransfer.abort();
			transfering = false;
			// Información

			String infoTransferCancel = Messages.getString("FileTransferPane.LogMsgInfoTransferCancel")
					.replaceAll("'", "''");
			Messages.getFormatter().applyPattern(infoTransferCancel);
			Object[] args = { fileName };
			logger.info(Messages.getFormatter().format(args));

			// Cerramos el panel
			JOptionPane.getFrameForComponent(this).setVisible(false);
			JOptionPane.showMessageDialog(this,
					Messages.getString("FileTransferPane.InfoDialogTranferCancelled"),
					Messages.getString("FileTransferPane.InfoDialogGenericTItle"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Prepara el panel para esperar la recepción de un fichero.
	 */
	public void setWaitingToGetFile() {
		// Only the receive mode is set here; the frame is shown later by newFileStart.
		operation = RECEIVE;
		statusLabel.setText(Messages.getString("FileTransferPane.StatusLabelWaitingClient"));
		amountTransfered.setText(Messages.getString("FileTransferPane.AmountTransferInitialValue"));
		progressBar.setIndeterminate(true);
	}

	/**
	 * Obtiene la conexión asociada a este componente.
	 * 
	 * @return Conexión FORTH asociada.
	 */
	public ForthConnection getForthCon() {
		return forthCon;
	}

	/**
	 * Establece la conexión FORTH que se asociará a este componente.
	 * 
	 * @param forthCon Conexión FORTH asociada.
	 */
	public void setForthCon(ForthConnection forthCon) {
		this.forthCon = forthCon;
	}

	/**
	 * Obtiene la transferencia de ficheros asociada a este componente.
	 * 
	 * @return Transferencia de ficheros asociada.
	 */
	public ForthFileTransfer getFileTransfer() {
		return fileTransfer;
	}

	/**
	 * Establece la transferencia de ficheros asociada.
	 * 
	 * @param fileTransfer Transferencia de ficheros que asociar.
	 * @see ForthFileTransfer
	 */
	public void setFileTransfer(ForthFileTransfer fileTransfer) {
		this.fileTransfer = fileTransfer;
	}
}
