/*
 * Frames printer commands for a serial byte link. Each frame is two 0x55 head bytes, a command
 * byte, a one-byte data length, the data, an XOR check byte over command, length and data, and two
 * 0xAA tail bytes. Outgoing packets are built with the command constructor and serialized by
 * toBytes, which computes the check and caches the result. Incoming bytes go through
 * readFromInputStream or read, which scan for a frame whose check and tail verify and then load it
 * through fromBytes. A packet's responseCmd lists the command bytes that count as its reply, and
 * isResponse tests parsed packets against it.
 */
package com.melbebex.www.jcprintersdk.data;

import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.util.ByteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class IxlebexSppPacket extends AbstractPacket {

    private static final byte FRAME_HEAD = 0x55;
    private static final byte FRAME_TAIL = (byte) 0xaa;

    /**
     * Set once read has parsed a frame, after which later read calls on the same object return 0
     * and parse nothing.
     */
    boolean isInit = false;

    /**
     * 包头
     */
    protected byte[] frameHead = {FRAME_HEAD, FRAME_HEAD};

    /**
     * 命令标识
     */
    protected byte[] cmdWord;

    /**
     * 长度
     */
    protected byte[] dataLength;

    /**
     * 包数据
     */
    protected byte[] data;

    /**
     * 校验和
     */
    protected byte[] check;

    /**
     * 包结尾
     */
    protected byte[] frameTail = {FRAME_TAIL, FRAME_TAIL};


    /**
     * 响应命令
     */
    public byte[] responseCmd = new byte[]{};

    /**
     * Holds the serialized frame. toBytes caches it here and fromBytes sets it to the raw frame;
     * once it is set, toBytes returns it unchanged even if the fields change.
     */
    public byte[] bytes = null;

    /**
     * Takes whatever the stream reports as available in a single read and splits it, in order,
     * into every complete frame. An IOException yields an empty array, and trailing bytes that do
     * not form a frame are dropped.
     */
    public static IxlebexSppPacket[] readFromInputStream(InputStream inputStream){
        ArrayList<IxlebexSppPacket> packets = new ArrayList<>();
        try {
            int available = inputStream.available();
            byte[] buffer = new byte[available];
            int readCount = inputStream.read(buffer);
            // read may deliver fewer bytes than available promised, so the buffer is cut to the
            // count actually read.
            if(readCount != available){
                byte[] trimmed = new byte[readCount];
                System.arraycopy(buffer, 0, trimmed, 0, readCount);
                buffer = trimmed;
            }
            PrintLog.debug(IxlebexSppPacket.class.getSimpleName(),"readFromInputStream","read: " + ByteUtil.toHexLog(buffer));
            IxlebexSppPacket packet = new IxlebexSppPacket();
            int offset = 0;
            while (true){
                // read() returns the end position of the parsed frame, or 0 when none is found
                int end = packet.read(buffer, offset);
                if(end <= 0){
                    break;
                }
                offset = end;
                packets.add(packet);
                // Each frame needs a fresh packet, because a packet that has parsed once will not
                // parse again.
                packet = new IxlebexSppPacket();
            }
        }
        catch (IOException e){
            return new IxlebexSppPacket[0];
        }
        return packets.toArray(new IxlebexSppPacket[0]);
    }

    /**
     * Copies a whole frame into the fields in wire order. cmdWord, dataLength, check and frameTail
     * must already have their sizes, because ByteBuffer.get fills exactly the length of each
     * array. The data array is resized from the length field. Bytes past the tail are ignored, and
     * a frame shorter than its fields throws BufferUnderflowException.
     */
    public void fromBytes(byte[] bytes) {
        if(bytes.length == 0) {
            throw new IllegalArgumentException("bytes cannot be empty");
        }
        ByteBuffer allocate = ByteBuffer.allocate(bytes.length);
        allocate.put(bytes);
        allocate.rewind();
        allocate.get(this.frameHead).get(this.cmdWord).get(this.dataLength);
        this.data = new byte[(int) ByteUtil.byteArray2Int(this.dataLength)];
        allocate.get(this.data).get(this.check).get(this.frameTail);
        this.bytes = bytes;
    }

    public byte getCommandWord() {
        return this.cmdWord[0];
    }

    public byte[] getData(){
        return this.data;
    }

    @Override
    public boolean hasResponse() {
        return this.responseCmd.length > 0;
    }

    /**
     * Equal to the command byte, so packets with the same command hash alike.
     */
    @Override
    public int hashCode() {
        return cmdWord[0];
    }

    /**
     * True only when the other packet is of this type and its command byte appears in responseCmd,
     * so an empty responseCmd matches nothing.
     */
    @Override
    public boolean isResponse(AbstractPacket reP) {
        if(!(reP instanceof IxlebexSppPacket)) {
            return false;
        }
        for(byte cmd: this.responseCmd) {
            if(cmd == ((IxlebexSppPacket) reP).cmdWord[0]) {
                PrintLog.debug(IxlebexSppPacket.class.getSimpleName(),"isResponse","true");
                return true;
            }
        }
        return false;
    }

    /**
     * Scans forward from offset one byte at a time for a frame that verifies, and returns the
     * index just past its tail. It returns 0 if no frame is found, on null input or a negative
     * offset, or if this packet already holds a frame. For the bytes 55 55 01 02 0A 0B 02 AA AA at
     * offset 0, the check is 01^02^0A^0B = 02, which matches, so 9 is returned.
     */
    public int read(byte[] byteBuffer, int offset) {
        if(offset >= 0 && byteBuffer != null) {
            if(this.isInit) {
                return 0;
            }
            int next;
            for(; offset < byteBuffer.length; offset = next) {
                next = offset + 1;
                try {
                    if(byteBuffer[offset] == FRAME_HEAD) {
                        if(byteBuffer[next] == FRAME_HEAD) {
                            byte cmd = byteBuffer[offset + 2];
                            // The length byte is read unsigned, so a frame carries 0 to 255 data
                            // bytes.
                            int length = byteBuffer[offset + 3] & 0xff;
                            int position = offset + 4;
                            byte check = (byte) (cmd ^ length);
                            for(int index = 0; index < length; index++, position++) {
                                check = (byte) (byteBuffer[position] ^ check);
                            }
                            if(check == byteBuffer[position]) {
                                if(byteBuffer[position + 1] == FRAME_TAIL) {
                                    if(byteBuffer[position + 2] == FRAME_TAIL) {
                                        int packetLength = position + 3 - offset;
                                        byte[] packet = new byte[packetLength];
                                        for(int index = 0; index < packetLength; index++) {
                                            packet[index] = byteBuffer[offset + index];
                                        }

                                        this.fromBytes(packet);
                                        this.isInit = true;
                                        // Set after fromBytes so that the command holds exactly
                                        // the single byte found in the frame.
                                        this.cmdWord = new byte[] {cmd};
                                        return offset + packetLength;
                                    }
                                }
                            }
                        }
                    }
                }
                catch (ArrayIndexOutOfBoundsException e){
                    // incomplete frame, continue scanning from the next byte
                }
            }
            return 0;
        }
        PrintLog.error(IxlebexSppPacket.class.getSimpleName(), "read", "offset < 0 || byteBuffer == null");
        return 0;
    }

    @Override
    public int read(byte[] bytes) {
        return this.read(bytes, 0);
    }

    /**
     * Treats everything currently available as one frame. It returns -2 when nothing is waiting;
     * otherwise it returns the number of bytes read, even if fromBytes failed, in which case the
     * exception is only printed.
     */
    @Override
    public int read(InputStream inputStream) throws IOException {
        int available = inputStream.available();
        if(available == 0) {
            return -2;
        }
        byte[] buffer = new byte[available];
        inputStream.read(buffer);
        try {
            this.fromBytes(buffer);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return available;
    }

    /**
     * Stores data.length, cast to one byte, in the length field, which read later treats as
     * unsigned.
     */
    public void setData(byte[] data) {
        this.data = data;
        this.dataLength[0] = (byte)data.length;
    }

    /**
     * Assembles head, command, length, data, check and tail. The check is XORed into check[0], so
     * it starts from that field's value, which both constructors set to 0. With command 01 and
     * data 0A 0B, the check is 01^02^0A^0B = 02 and the frame is the 9 bytes 55 55 01 02 0A 0B 02
     * AA AA.
     */
    @Override
    public byte[] toBytes() {
        if(this.bytes != null) {
            return this.bytes;
        }
        int length = this.frameHead.length;
        ByteBuffer allocate = ByteBuffer.allocate(length + this.cmdWord.length + this.dataLength
                .length + this.data.length + this.check.length + this.frameTail.length);
        allocate.put(this.frameHead);
        allocate.put(this.cmdWord);
        allocate.put(this.dataLength);
        allocate.put(this.data);
        this.check[0] = (byte)(this.cmdWord[0] ^ this.check[0]);
        this.check[0] = (byte)(this.dataLength[0] ^ this.check[0]);
        byte[] data = this.data;
        int dataSize = data.length;
        int index = 0;
        while(index < dataSize) {
            byte b = data[index];
            this.check[0] = (byte)(this.check[0] ^ b);
            ++index;
        }

        allocate.put(this.check);
        allocate.put(this.frameTail);
        this.bytes = allocate.array();
        return this.bytes;
    }

    @Override
    public String toString() {
        return " command " + ByteUtil.toHexLog(this.cmdWord);
    }

    @Override
    public byte[] write() {
        return this.toBytes();
    }

    @Override
    public void write(OutputStream outputStream) throws IOException {
        outputStream.write(this.toBytes());
    }

    public IxlebexSppPacket() {
        this.cmdWord = new byte[] {0};
        this.dataLength = new byte[] {0};
        this.data = new byte[1];
        this.check = new byte[] {0};
        this.frameTail = new byte[] {FRAME_TAIL, FRAME_TAIL};
        this.responseCmd = new byte[0];
        this.bytes = null;
    }

    /**
     * Builds an outgoing packet, and setData sets the length byte from the data.
     */
    public IxlebexSppPacket(byte command, byte[] data) {
        this.cmdWord = new byte[] {0};
        this.dataLength = new byte[] {0};
        this.data = new byte[1];
        this.check = new byte[] {0};
        this.frameTail = new byte[] {FRAME_TAIL, FRAME_TAIL};
        this.responseCmd = new byte[0];
        this.bytes = null;
        this.cmdWord[0] = command;
        this.setData(data);
    }

}
