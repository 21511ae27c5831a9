package com.ibm.uk.greenock.ayudame.playerui;

import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthHeader;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Thread class responsible for reading packets from a file containing recorded session data. This
 * class is used to preload forth packets which can then be viewed (through the PlayerThread Class)
 * to provide information from the recording.
 */
public class ReaderThread extends Thread
{
    static String copyright()
    {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    /**
     * The most packets held at once. More are read when a getNext leaves half of this or fewer.
     */
    private static final int BUFFER_SIZE = 64;

    private LinkedList packetBuffer;

    private File file; // Reference to the file being read

    private Inflater decompresser;

    private boolean threadStopped; // Boolean flag that ensures thread termination

    private String userName; // String that specifies which client uses the session

    private long recordStartTime; // Start time of the recording

    private RandomAccessFile raf; // Accessor point for the file

    private boolean noMoreData; // Flag set to true if the end of the file is reached.

    /**
     * Constructor for the ReaderThread Class. Once started, the thread will buffer packets
     * automatically until the end of the file is reached.
     * 
     * @param fileName String that specifies the name of the file that this ReaderThread will read
     *            from
     * @throws IOException thrown if the named file does not exist or could not be opened
     */
    public ReaderThread(String fileName) throws IOException
    {
        this.setName("ReaderThread[" + fileName + "]");
        packetBuffer = new LinkedList();

        // Set up reader:
        file = new File(fileName);

        // Missing, unreadable or empty files are rejected here, so the read loop always starts
        // with some data.
        if (!file.exists() || !file.canRead() || (file.length() == 0))
        {
            throw (new IOException("Invalid file!"));
        }

        decompresser = new Inflater();
        raf = new RandomAccessFile(file, "r");
        raf.seek(0);
    }
    
    /** Get the number of packets buffered by the reader thread */
    public synchronized int getNumberOfPacketsInBuffer()
    {
        return packetBuffer.size();
    }

    public long getRecordingStartTime()
    {
        return recordStartTime;
    }

    public String getUserName()
    {
        return userName;
    }

    /**
     * Used to get the next packet from the list of buffered packets. This method will block until a
     * packet is available.
     */
    public synchronized ForthPacket getNext()
    {
        // If there is nothing left, return a special type:
        if (packetBuffer.isEmpty() && noMoreData)
        {
            // Type 769 is the end-of-recording marker that PlayerThread checks for.
            return ForthPacket.packetFactory(769);
        }
        else if (packetBuffer.isEmpty())
        {
            // Wakes the reader in case it is waiting in grabPackets, then waits until it adds
            // packets or reports that no more data will come.
            this.notify();
            try
            {
                while (packetBuffer.isEmpty() && !noMoreData)
                {
                    this.wait();
                }
            }
            catch (InterruptedException ie)
            {
                ie.printStackTrace();
                // A null return makes PlayerThread stop playback.
                return null;
            }
        }

        if (packetBuffer.isEmpty())
        {
            return ForthPacket.packetFactory(769);
        }

        ForthPacket forthPacket = (ForthPacket) packetBuffer.removeFirst();

        // Ask the reader thread to buffer more packets if we are almost out.
        // It will not do this if it detects that the end of the file has been
        // reached:
        if (packetBuffer.size() <= BUFFER_SIZE / 2 && !noMoreData)
        {
            this.notify();
        }

        return forthPacket;
    }

    /**
     * Method used to stop the thread. Basically the thread is interrupted and then forced to stop.
     * Any/all packets already loaded by the thread can still be read, but no more can be read.
     */
    public void stopThread()
    {
        threadStopped = true;
        interrupt();
    }

    /**
     * Main run loop to continuously buffer packets until the end of file is reached!
     */
    public void run()
    {
        while (!threadStopped)
        {
            grabPackets();
        }
    }

    /**
     * Synchronized method used to buffer packets. RandomAccessFile is used to read packets when
     * required. The thread will only buffer as many packets as specified by the BUFFER_SIZE field.
     * Once the end of the file is reached, all packets up to this point can still be read, but new
     * ones will not arrive once they have all been read. When this point is reached the thread will
     * terminate (aka stopThread is called).
     */
    private synchronized void grabPackets()
    {
        // The buffer is full, so the reader waits until getNext takes packets and notifies. An
        // interrupt here stops the thread.
        if (packetBuffer.size() >= BUFFER_SIZE)
        {
            try
            {
                this.wait();
            }
            catch (InterruptedException ie)
            {
                stopThread();
                return;
            }
        }

        // Load buffer up with more packets:
        boolean error = false;
        // The buffer is filled back to BUFFER_SIZE while holding the monitor, so getNext is
        // blocked until this finishes.
        while (packetBuffer.size() < BUFFER_SIZE)
        {
            ForthPacket p = readPacket();
            if (p == null)
            {
                error = true;
                break;
            }
            else
            {
                packetBuffer.add(p);
            }
        }
        this.notify();
        
        // If there was an error (or the reader thread has reached the end of the file), 
        // terminate the thread's run method:
        if (error)
        {
            // Reaching the end of the file or hitting a read failure both end run. Packets already
            // buffered can still be taken by getNext.
            noMoreData = true;
            stopThread();
        }
    }

    /**
     * Method used to make sure that all of the required data is read from the file. If the end of
     * the file is reached while reading a packet header (indicated by an EOFException), then the
     * noMoreData flag will be flipped so that the reader thread will stop.
     * 
     * @return new ForthPacket that was read from the file
     */
    private ForthPacket readPacket()
    {
        ForthHeader header = new ForthHeader();
        byte buffer[] = new byte[header.getSendableSize()];
        byte payload[] = null;
        long totalLength = 0;

        // Get the packet header:
        try
        {
            raf.readFully(buffer);
        }
        catch (EOFException eof)
        {
            // Reached the end of the file (this should eventually stop the
            // thread and make the player stop).
            noMoreData = true;
            // Only a short read of the header marks the end of the data. Other failures return
            // null without setting noMoreData.
            return null;
        }
        catch (IOException io)
        {
            io.printStackTrace();
            return null;
        }

        // Pull the information back out of the header:
        header.unpack(buffer);

        // Get the length of data to be read:
        if (header.getCompressedSize() != 0)
        {
            // When a compressed size is present, that many bytes are stored on disk and
            // payloadSize is the size after inflating.
            totalLength = header.getCompressedSize();
        }
        else
        {
            totalLength = header.getPayloadSize();
        }

        if (totalLength < 0)
        {
            // We are in trouble.  This is probably a corrupt recording:
            return null;
        }
        if (totalLength > 0)
        {
            // Grab the payload:
            try
            {
                // The length is checked against the bytes left in the file before anything is
                // allocated. Without this, a bad header could ask for a huge array or read past
                // the end.
                if (totalLength > Integer.MAX_VALUE
                    || totalLength > raf.length() - raf.getFilePointer())
                {
                    // The header claims more data than the recording holds:
                    return null;
                }
                payload = new byte[(int) totalLength];
                raf.readFully(payload);
            }
            catch (IOException io)
            {
                System.out.println("ReaderThread: Error receiving packet payload ");
                io.printStackTrace();
                return null;
            }
        }

        // Check there is a payload
        if (payload == null) // This allows for messages with no payload!
        {
            return ForthPacket.packetFactory(header.getType());
        }
        else
        {
            byte inflated[] = payload;
            if (header.getCompressedSize() != 0)
            {
                // inflate can return null on bad data, and that null would reach unpack.
                inflated = inflate(payload, (int) header.getPayloadSize());
            }

            // Construct the Forth Packet:
            ForthPacket packet = ForthPacket.packetFactory(header.getType());

            ForthHeader packetHead = packet.getHeader();
            // The factory builds a fresh header, so the recorded sizes and the timestamp in
            // reserved1 have to be copied into it.
            packetHead.setPayloadSize(header.getPayloadSize());
            packetHead.setCompressedSize(header.getCompressedSize());
            packetHead.setReserved1(header.getReserved1());
            packetHead.setReserved2(header.getReserved2());

            packet.getMessage().unpack(inflated);
            return packet;
        }
    }

    /**
     * Method used to inflate/decompress a byte array using the shared Inflater.
     */
    private byte[] inflate(byte compress[], int expectedSize)
    {
        // With nothing to inflate or no positive size expected, the input is returned unchanged.
        if (compress == null || expectedSize < 1 || compress.length == 0)
        {
            return compress;
        }

        // Prepare the Inflater:
        byte chunk[] = new byte[Math.min(expectedSize, 8192)];
        ByteArrayOutputStream decompressed = new ByteArrayOutputStream();
        decompresser.reset();
        decompresser.setInput(compress);

        // Uncompress the data (at most expectedSize bytes)!
        try
        {
            // Output stops at expectedSize even if more could be inflated. A zero return (more
            // input needed, or a dictionary required) also ends the loop.
            while (decompressed.size() < expectedSize && !decompresser.finished())
            {
                int wanted = Math.min(chunk.length, expectedSize - decompressed.size());
                int n = decompresser.inflate(chunk, 0, wanted);
                if (n == 0)
                {
                    break;
                }
                decompressed.write(chunk, 0, n);
            }
        }
        catch (DataFormatException dfe)
        {
            return null;
        }

        // Damaged data yields fewer bytes than expected (but we still need it!).
        return decompressed.toByteArray();
    }
}
