package app.surface;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The application's Clock provides backing
 * time-keeping and can be used for timing.
 */
public final class Clock implements Tickable {
	public int                                  seconds          ; // 0-59
	public int                                  minutes          ; // 0-59
	public int                                  hours            ; // 0-23
	public long                                 secondMillis     ;
	public long                                 frameMillis      ;
	public boolean                              secondTicked     ;
	public final AtomicBoolean                  running          ;

	public Clock (             ) {
		super        (             ) ;
		this.seconds               = 0 ;
		this.minutes               = 0 ;
		this.hours                 = 0 ;
		this.secondMillis          = 0 ;
		this.frameMillis           = 0 ;
		this.running               = new AtomicBoolean           // As opposed to being paused.
				(false)           ;
	}
	/**
	 * Time accumulates only while running. secondTicked is cleared on every running update, so it
	 * is true only for the update in which a second rolled over.
	 */
	@Override
	public final void   update (final long tick) {
		if (this.running.get(         )) {
			this.secondMillis     += tick ;
			this.frameMillis      += tick ;
			this.secondTicked      = false ;
			// The overshoot is carried into the next second. With 16 ms ticks, a second fires
			// after 63 ticks (1008 ms) and the next one starts at 8 ms.
			if (this.secondMillis  >= 1_000L) {
				this.secondMillis   -= 1_000L ;
				// The post-increment compares the old value, so seconds wraps to 0 on the tick
				// after it showed 59.
				if ((this.seconds++) >= 59) {
					this.seconds    = 0 ;
					this.minutes++      ;
				}
				if (this.minutes     > 59) {
					this.minutes    = 0 ;
					this.hours++       ;
				}
				if (this.hours       > 23) {
					this.hours      = 0               ;
				}
				this.secondTicked    = true             ;
			}
			if (this.frameMillis   > 40L) {
				this.frameMillis     = 0               ;
				if (! this.secondTicked       ) {
					this.secondTicked = false ;
				}
			}
		}
	}
}
