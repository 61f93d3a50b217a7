/*
 * Tracks a file upload as a commons-fileupload ProgressListener and renders its state as text. The
 * upload parser calls update with the running byte count. update stores bytes read and total on
 * every call, but recomputes percent, a smoothed rate in KB/s and the remaining seconds only when
 * new bytes arrived and at least one second has passed since the last recomputation. The rate is
 * the mean of up to ten interval samples kept in a ring of slots. toString joins the formatted
 * values using the locale of the supplied Resources, or emits a short fixed form for the
 * placeholder made by nullInstance().
 */
package wfr.web;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.apache.commons.fileupload.ProgressListener;

import unnamed.Texts;

import wfr.util.Functions;
import wfr.util.Resources;

public class UploadProgressBar implements ProgressListener,Serializable {
	
	private long remainTime;
	
	private double rate;
	
	/**
	 * Divisor that turns a byte count into kilobytes, so rates are kilobytes per second and
	 * remaining time is in seconds.
	 */
	private final transient double KBYTE_IN_BITS = 1024;
    
    /**
     * Ring of the last ten interval rates; the public constructor marks every slot unused, and
     * counter names the next slot to overwrite.
     */
    private final transient double upaloadRates[] = new double[10];
	
	private long bytesTotal;
	
	private long bytesRead;
	
	private final transient double SECOND_IN_MILLI = 1000; 
	
	/**
	 * Byte count at the last recomputation; its difference to the current count is the amount read
	 * during the interval.
	 */
	private transient long lastBytes = 0; 
    
    private static final long serialVersionUID = -7303510030202677338L;
    
    private Resources resources;
    
    private int percent;
    
    private transient int counter;
    
    /**
     * Time of the last recomputation, starting at construction, so the first interval is measured
     * from when the listener was created.
     */
    private transient long previousTime = System.currentTimeMillis();
    
    /**
     * Set only by the private constructor. It makes toString skip every formatted value, which
     * that instance needs because it has no Resources for formatNumber.
     */
    private boolean nullInstance = false;
    
    private String formatRemainTime(){
		
		StringBuilder remainTimeStr  = new StringBuilder();
		
		long remainSecs  = this.getRemainTime();	
		
		double hours,minutes,seconds,remainder;		
		
		// Example: 3725 seconds gives 1 hour, then 125 seconds remain, giving 2 minutes, and 125 %
		// 60 = 5 seconds. Hours and minutes are appended only when at least one whole unit exists,
		// so 3605 seconds yields hours and seconds with no minutes; seconds are always appended,
		// even 0.
		hours   = (double)remainSecs/3600; 
		if(hours >= 1)
			remainTimeStr.append((long)hours).append(Texts.text(""));
		
		remainder = remainSecs%3600;
		minutes = remainder/60;
		if(minutes >= 1)
			remainTimeStr.append((long)minutes).append(Texts.text(""));
		
		remainder = remainSecs%3600;
		remainder = remainder%60;				
		seconds = remainder;		
		remainTimeStr.append((long)seconds).append(Texts.text(""));				
					
		return Functions.stringToJs(remainTimeStr.toString());
		
	}
	
	public void update(long currentBytes, long contentLength, int arg2) {  
	    
		// A length of -1 means the total is unknown, so nothing is recorded and no percentage
		// could be computed.
		if ( contentLength == -1 ) 
			return;
		
		// Read and total are stored before any early return, so the getters stay current between
		// recomputations.
		setBytesRead(currentBytes);
		setBytesTotal(contentLength);
		
		long bytesRead = currentBytes - lastBytes;
        
        // No new bytes since the last recomputation: returning here also keeps calculateRate from
        // storing a zero sample.
        if(bytesRead == 0)
        	return;
		
        long currentTime = System.currentTimeMillis();
        
        long time = currentTime - previousTime;
        
        // recalculate at most once per second
        if( time < this.SECOND_IN_MILLI)
        	return;
        
		// The time and byte marks move only when values are recomputed, so the next interval spans
		// everything since this point, not just since the previous call.
		previousTime = currentTime;
		
		lastBytes = currentBytes; 
		
		// Order matters: calculateRemainTime reads the rate that calculateRate has just stored.
		// Example: 1,048,576 new bytes over 2000 ms is 1024 KB / 2 s = 512 KB/s as the only
		// sample; with 8,388,608 bytes left that is 8192 KB / 512 = 16 seconds.
		calculatePercent(currentBytes,contentLength);
		
		calculateRate(bytesRead,time);
				
		calculateRemainTime(currentBytes,contentLength);
		 
	} 
	
	public void setBytesRead(long bytesRead){
		this.bytesRead = bytesRead ;
	}
	
	private double measureAverageRate(){
		
		double average = 0;
		
		// Slots are written in order 0 to 9 and then wrap, so the filled ones always form a
		// prefix; once all ten hold samples, all ten are averaged.
		int i = 0,rates = 0;;
		
		// unused slots are marked with -1
		while(i < this.upaloadRates.length && this.upaloadRates[i] != (double)-1){
			average += this.upaloadRates[i];
			rates++;
			i++;
		}
		average = average/rates;
		
		return average;
	}
	
	public long getBytesRead(){
		return this.bytesRead;
	}

	public long getRemainTime() {
		return remainTime;
	}
	
	public double getRate(){
		return this.rate;
	}
	
	private void calculateRate(long bytes, long milliseconds){
				
		double seconds;
		
		double rate;
		
		// Converts the interval to seconds, then the byte count to kilobytes per second.
		seconds = milliseconds/this.SECOND_IN_MILLI;
		
		rate = (bytes/this.KBYTE_IN_BITS)/seconds;
        
        upaloadRates[this.counter] = rate;
        
        this.counter++;
        
        // Wraps after slot 9, so once ten samples exist the oldest is replaced.
        if(this.counter == 10)
        	this.counter = 0;
       
        setRate(this.measureAverageRate());
		
	}
	
	private String formatNumber(double number){
		
		// A new DecimalFormat is built per call with the locale symbols of this instance's
		// Resources; grouping is on, at most one fraction digit is kept, and the separator is
		// shown even for whole numbers.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(this.resources.getLocale());

		DecimalFormat df = new DecimalFormat(Texts.text(""));
		df.setDecimalFormatSymbols(symbols);
		
		df.setGroupingUsed(true);
		df.setMaximumFractionDigits(1);
		df.setDecimalSeparatorAlwaysShown(true);
		
		return df.format(number);
		
	}	
	
	/**
	 * Each call creates a new placeholder with the flag set and no Resources.
	 */
	public static UploadProgressBar nullInstance(){
		return new UploadProgressBar();
	} 
	
	public void setRemainTime(long time){
		
		this.remainTime = time;
		
	}
	
	@Override
	public String toString(){
		
		StringBuilder str = new StringBuilder();
		
		str.append(Texts.text(""));
		
		// The placeholder writes only its fixed text between the opening and closing fragments.
		if(this.nullInstance)
			str.append(Texts.text(""));
		else{
			str.append(Texts.text("")).append(this.formatRead()).append(Texts.text(""));
			str.append(Texts.text("")).append(this.formatTotal()).append(Texts.text(""));
			str.append(Texts.text("")).append(this.getPercent()).append(Texts.text(""));
			str.append(Texts.text("")).append(this.formatRemainTime()).append(Texts.text(""));			
			str.append(Texts.text("")).append(this.formatRate()).append(Texts.text(""));
		}
				
		str.append(Texts.text(""));
		
		return str.toString();
		
	}
	
	private String formatSize(double size){
		
		// Thresholds are strict: exactly 1024 bytes stays unscaled, exactly 1,048,576 bytes is
		// shown as 1024 in the kilobyte unit, and 1536 bytes becomes 1.5 in that unit.
		if(size > Math.pow(1024,2))
			return this.formatNumber(size/Math.pow(1024,2)) + Texts.text("");
		if(size > 1024)
			return this.formatNumber(size/1024) + Texts.text("");
		else
			return this.formatNumber(size) + Texts.text("");
	}
	
	private String formatRead(){
		return this.formatSize(this.getBytesRead());		
	}
	
	public void setBytesTotal(long bytesTotal){
		this.bytesTotal = bytesTotal;
	}
	
	
	private String formatRate(){
		return this.formatNumber(this.getRate());
	}
	
	private String formatTotal(){
		return this.formatSize(this.getBytesTotal());
	}
	
	public long getBytesTotal(){
		return this.bytesTotal;
	}
	
	/**
	 * Marks every rate slot with -1 so measureAverageRate can tell where the samples end.
	 */
	public UploadProgressBar(Resources resources){
		
		int i = 0;
		
		while(i < this.upaloadRates.length){
			this.upaloadRates[i] = -1;
			i++;
		}
		
		this.resources = resources;
		
	}
	
	private void calculatePercent(long bytesRead,final long total){
		
		// Example: 2,097,152 of 10,485,760 bytes gives 20.0, rounded to 20.
		double percent = ((double)(bytesRead*100))/total;
		
		this.setPercent((int)Math.round(percent));
		
	}
	
	private void calculateRemainTime(long bytesRead, long bytesTotal){

		double rate = this.getRate();
		
		// A zero rate is treated as 1 KB/s so the division stays finite.
		if(rate == 0)
			rate = 1;
		
		double remainSecs = ((bytesTotal - bytesRead)/this.KBYTE_IN_BITS)/rate;

		this.setRemainTime(Math.round(remainSecs));

	}
	
	// placeholder instance that reports no upload progress
	private UploadProgressBar(){
		this.nullInstance = true;
	}
	
	public void setPercent(int percent){
		this.percent = percent;
	}
	
	public void setRate(double rate){
		this.rate = rate;
	}
	
	public int getPercent(){
		return this.percent;
	}
	

}
