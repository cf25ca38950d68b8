/*
 * Builds and applies per-key substitution tables that turn each character of a message into hex
 * text. createIndexTable draws a strictly rising list of 65535 ints from the PRNG and serializes
 * it. loadIndexTable parses such a list into a key's IndexTable and builds hex lookup tables from
 * it, and generate then maps each char code through one of them. A key with no loaded table passes
 * messages through unchanged, and reset drops a key's tables so a new list can be loaded.
 */
package com.daltero.crypto.echelon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Hashtable;

final class CipherTableImpl implements CipherTable {

	private final static int PRNG_SIZE        = 20;
	private final static int ARRAY_MAX_VALUE  = 0x0000FFFF;
	private final static int ARRAY_MIN_VALUE  = 0x00000080;
	private final static int RANGE            = 0x00000400;          // 2의 제곱승이여야 함
	/**
	 * With RANGE 1024 this is 511. It is the modulus for gaps and, used as the bit mask 0x1FF, the
	 * upper limit on range offsets.
	 */
	private final static int DIVIDE_VALUE     = (RANGE-1) / 2;       // 테이블 사용될 값의 범위
	
	private static CipherTable instance = null;
	
	private Hashtable<String, IndexTable> repository = null;
	/**
	 * Shared by createIndexTable and every IndexTable as their source of random bytes.
	 */
	CipherPrng prng = null;

	private static Object object = new Object();
	
	private CipherTableImpl(){
		this.prng = (CipherPrng) CipherFactory.getInstance("PRNG");
		this.repository = new Hashtable<String, IndexTable>();
	}
	
	public static CipherTable getInstance(){
		synchronized(object){
			if( instance == null )
				instance = new CipherTableImpl();
		}
		return instance;
	}

	/**
	 * Writes the list with DataOutputStream as four big-endian bytes per int, so a full table is
	 * 262140 bytes; loadIndexTable reads it back in the same order.
	 */
	public byte[] createIndexTable(){
		ByteArrayOutputStream byteArrayOutputStream = null;
		DataOutputStream dataOutputStream = null;
		byte[] tableList = null;
		final var indexValues = new int[ARRAY_MAX_VALUE];
		var poolBytes = this.prng.getRandomBytes(PRNG_SIZE);
		byte startBytes[];
		var randomBytesCount = -1;
		var startOffset = 0;

		synchronized(this){
			startBytes = this.prng.getRandomBytes(PRNG_SIZE);
			// BigInteger.mod never returns a negative, so the first entry lies in 0..1023 even
			// when startBytes reads as a negative number.
			startOffset = new BigInteger(startBytes).mod(new BigInteger(""+RANGE)).intValue();
	
			indexValues[0] = startOffset;
			for(var i=1; i<indexValues.length; i++){
				var min = 0;
				var max = 0;
		
				// take the next two non-zero bytes from the pool
				do{
					randomBytesCount++;
			
					// Refills the 20-byte pool when it runs out. Zero bytes are skipped, so one
					// step can use more than two bytes.
					if(randomBytesCount >= PRNG_SIZE){
						poolBytes = this.prng.getRandomBytes(PRNG_SIZE);
						randomBytesCount = 0;
					}

					if( max==0 ) max = poolBytes[randomBytesCount];
					else if (min == 0) min = poolBytes[randomBytesCount];
					else break;
				}while(max == 0 || min == 0);
				// The mask clears the sign bits, so the remainder is 0..510; values under 128 are
				// raised by 128, which keeps every gap in 128..510. Example: max 1 and min 2 give
				// 258, kept as is, so entries rise strictly.
				var svalue = (((max << 8) + min) & 0x0fffffff) % DIVIDE_VALUE;
		
				if(svalue < ARRAY_MIN_VALUE)
					svalue = svalue + ARRAY_MIN_VALUE;
		
				// The largest entry stays below 1024 + 65534 * 510, well inside int range.
				indexValues[i] = indexValues[i-1] + svalue;
			}
		}

		// ByteArray Output Stream
		try{
			byteArrayOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			for(var i=0; i<indexValues.length; i++){
				dataOutputStream.writeInt(indexValues[i]);
			}
		}catch(IOException e){
			byteArrayOutputStream = null;
			return tableList;
		}finally{
			if(byteArrayOutputStream != null){
				tableList = byteArrayOutputStream.toByteArray();
				IOUtil.closeQuietly(dataOutputStream);
			}else
				tableList = new byte[0];
		}
		
		return tableList;
	}
		
	public void loadIndexTable(String key, byte[] tableList) throws IOException { 
		IndexTable indexTable = null;
	
		indexTable = getIndexTable(key);
		indexTable.loadIndexTable(tableList);
	}
	
	public String generate(String key, String message, int algo){
		IndexTable indexTable = null;
		
		indexTable = getIndexTable(key);
		return indexTable.generate(message, algo);
	}

	public String generate(String key, char message, int algo){
		IndexTable indexTable = null;
		
		indexTable = getIndexTable(key);
		return indexTable.generate(message, algo);
	}

	/**
	 * Returns the key's minTable array itself, or an empty array when nothing is loaded.
	 */
	public String[] getCipherTable(String key){
		IndexTable indexTable = null;
		
		indexTable = getIndexTable(key);
		if(indexTable.minTable != null)
			return indexTable.getCipherTable();
		return new String[0];
	}

	public void reset(){
		String name = null;
		IndexTable indexTable = null;
		
		var enumeration = this.repository.keys();
		while(enumeration.hasMoreElements()){
			name = enumeration.nextElement();
			indexTable = this.repository.remove(name);
			indexTable.reset();
		}
	}
	
	public void reset(String key){
		IndexTable indexTable = null;
		
		// Looks the key up through getIndexTable, so a key not yet present is created and then
		// removed again.
		indexTable = getIndexTable(key);
		indexTable.reset();
		this.repository.remove(key);
	}
	
	private IndexTable getIndexTable(String key){
		IndexTable indexTable = null;
		
		indexTable = this.repository.get(key);
		if(indexTable == null){
			indexTable = new IndexTable(key);
			this.repository.put(key, indexTable);
		}
		return indexTable;
	}
	
	/**
	 * Writes n big-endian in the fewest bytes for its size band. Example: 0x012345 is above
	 * 0xffff, so the result is the three bytes 01 23 45. A negative n gets one byte.
	 */
	private static byte[] toBytes(int n){
		byte size = 0;
		byte[] b = null;
		
		if(n > 0x00ffffff) size = 4;
	    else if (n > 0x0000ffff) size = 3;
	    else if (n > 0x000000ff) size = 2;
	    else size = 1;

		b = new byte[size];
		for (var i = b.length - 1; i >= 0; i--) {
			b[i] = (byte) n;
			n >>>= 8;
		}
		return b;
	}

	/**
	 * Holds one key's loaded list in rangeTable, together with its hex forms: minTable[i] for
	 * entry i and maxTable[i] for the last value before entry i+1. randomBytes and
	 * randomBytesCount are the pool that algorithm 2 draws from.
	 */
	class IndexTable {
		private byte randomBytes[] = null;
		private int	randomBytesCount = -1;
		
		private int rangeTable[] = null;
		private String minTable[] = null;
		private String maxTable[] = null;

		IndexTable(String key){}
	
		/**
		 * Blanks the arrays in place before dropping them, so a caller still holding the array
		 * from getCipherTable sees empty strings.
		 */
		public void reset(){
			if(this.rangeTable != null){
				for(var i=0; i<this.rangeTable.length; i++)
					this.rangeTable[i] = 0;
				for(var i=0; i<this.minTable.length; i++)
					this.minTable[i] = "";
				for(var i=0; i<this.maxTable.length; i++)
					this.maxTable[i] = "";
			}
		
			this.rangeTable = null;
			this.minTable = null;
			this.maxTable = null;
		}
	
		public void loadIndexTable(byte[] tableList) throws IOException {
			int[] intArray = null;
			
			try {
				intArray = new int[ARRAY_MAX_VALUE];
				var byteArrayInputStream = new ByteArrayInputStream(tableList);
				var dataInputStream = new DataInputStream(byteArrayInputStream);
				// Fewer than 65535 ints raises EOFException, which is passed on, leaving the table
				// unloaded.
				for(var i = 0; i < intArray.length; i++)
					intArray[i] = dataInputStream.readInt();
				
				// rangerTable 이 최초 생성
				if(this.rangeTable == null){
					// Only the first load for a key takes effect. Later loads are read and thrown
					// away until reset clears rangeTable.
					this.rangeTable = intArray;
					generateMinTable();
					generateMaxTable();
				}

			} catch (IOException e) {
				throw e;
			}
		}
	
		private void generateMinTable(){
			var value = 0;
			this.minTable = new String[ARRAY_MAX_VALUE];
			for(var i=0; i<this.rangeTable.length; i++){
				value = this.rangeTable[i];
				this.minTable[i] = LHexUtil.bytesToHex(value);
			}
		}

		/**
		 * For each index below the last, the sum reduces to rangeTable[i+1] - 1. The last entry
		 * has no successor, so it uses the previous entry plus 511.
		 */
		private void generateMaxTable(){
			var value = 0;
			this.maxTable = new String[ARRAY_MAX_VALUE];

			for(var i=0; i<=this.rangeTable.length-1; i++){
				/*
				 * 마지막 원소에 도달했을 경우 - 범위 최대값은 rangeTable[i-1] + DIVIDE_VALUE
				 * 예) rangeTable[i] = 200, rangeTable[i+1] = 500 이면 최대값은 499
				 */
				if(i >= this.rangeTable.length-1)
					value = this.rangeTable[i-1] + DIVIDE_VALUE;
				else
					value = this.rangeTable[i] + (this.rangeTable[i+1] - (this.rangeTable[i] +1));
									
				this.maxTable[i] = LHexUtil.bytesToHex(value);
			}			
		}
		
		public String[] getCipherTable(){
			if(this.minTable == null)
				return new String[0];
			return this.minTable;
		}
	
		/**
		 * Algorithms 0 and 3 look up minTable, 1 looks up maxTable, and 2 picks a random value
		 * inside the char's range; any other number returns the char as text.
		 */
		public String generate(char message, int algo) {
			if(this.rangeTable == null)
				return "" + message;

			String value = null;
			switch(algo){
			case 0:
				value = generateMessage(this.minTable, message, 0);
				break;
	
			case 1:
				value = generateMessage(this.maxTable, message, 0);
				break;
	
			case 2:
				value = generateRangeMessage(this.rangeTable,  message);
				break;
	
			case 3:
				value = generateMessage(this.minTable, message, 0);
				break;
			default:
				value = "" + message;
			}
			return value;
		}

		/**
		 * Uses the same dispatch per character. A null message or a key with no loaded table
		 * returns the message as given.
		 */
		public String generate(String message, int algo){
			if(this.rangeTable == null || message == null)
				return message;

			String value = null;
			switch(algo){
			case 0:
				value = generateMessage(this.minTable, message, 0);
				break;
			case 1:
				value = generateMessage(this.maxTable, message, 0);
				break;
			case 2:
				value = generateRangeMessage(this.rangeTable, message);
				break;
			case 3:
				value = generateMessage(this.minTable, message, 0);
				break;
			default:
				value = message;
			}
			return value;
	  }

		/**
		 * Joins table[charCode + offset] for each char; every caller passes offset 0.
		 */
		private String generateMessage(String[] table, String message, int offset){
			var buf = new StringBuffer(message.length() * 4);

			var size = message.length();
			for(var i=0; i<size; i++)
				buf.append(table[message.charAt(i) + offset]);
			return buf.toString();
		}

		private synchronized String generateRangeMessage(int[] table, String message){
			var buf = new StringBuffer(message.length() * 4);

			var size = message.length();
			if(this.randomBytes == null)
				this.randomBytes = prng.getRandomBytes(PRNG_SIZE);
		
			for(var i=0; i<size; i++){
				buf.append(generateRangeMessage(table, message.charAt(i)));
			}
			return buf.toString();
		}

	  private String generateMessage(String[] table, char message, int offset){
			var buf = new StringBuffer(4);
			buf.append(table[message + offset]);
			return buf.toString();
	  }

	  /**
	   * Draws two non-zero pool bytes, keeps their low 9 bits (0..511) and folds that into the gap
	   * to the next entry, so the result lies in table[c]..table[c+1]-1. Example: table[c] 1000,
	   * table[c+1] 1300 and a draw of 450 give 450 % 300 = 150 and value 1150. The value is
	   * written out through toBytes and HexUtil.
	   */
	  private synchronized String generateRangeMessage(int[] table, char message){
			var buf = new StringBuffer (4);
			var randomNumber = 0; 
			var idx = 0;
			String msg = null;
			var valueRange = 0;
			var value = 0;
			
			int max;
			int min;

			idx=message;

			max = 0;
			min = 0;

			if(this.randomBytes == null)
				randomBytes = prng.getRandomBytes(PRNG_SIZE);
			
			// take the next two non-zero bytes from the pool
			do{
					this.randomBytesCount++;
					if(this.randomBytesCount >= PRNG_SIZE){
						randomBytes = prng.getRandomBytes(PRNG_SIZE);
						randomBytesCount = 0;
					}
				
					if(max == 0) 
						max = randomBytes[randomBytesCount];
					else {
						if(min == 0)
							min = randomBytes[randomBytesCount];
						else
							break;
					}
				}while(max == 0 || min == 0);

				randomNumber = ((max << 8) + min)  & 0x0fffffff & DIVIDE_VALUE;
				if( table.length > idx + 1) {
					valueRange = table[idx + 1] - table[idx];
				
					if(randomNumber >= valueRange)
						randomNumber = randomNumber % valueRange;

					value = table[idx] + randomNumber;

				}else{
					// TABLE의 마지막에 도달한 경우
					value = table[idx] + DIVIDE_VALUE;
				}
				msg = HexUtil.bytesToHex( CipherTableImpl.toBytes(value));
				buf.append(msg);
				return buf.toString();
		}
	}
}
