/*
 * Immutable snapshot of one playback period's positions, duration and buffering, with times in
 * microseconds, plus three status flags. Each with* method copies the snapshot with one position
 * changed. When the value is already equal, it returns the same instance, so callers can detect a
 * no-op update by reference. equals and hashCode both cover every field, which keeps the two
 * consistent.
 */
package unnamed;

import androidx.annotation.Nullable;

public final class ScheduleState {
  public final Playback.PeriodId periodId;
  public final long positionUs;
  public final long contentPositionUs;
  public final long durationUs;
  public final long bufferedPositionUs;
  public final boolean isLoading;
  public final boolean isFinal;
  public final boolean isLive;

  public ScheduleState(
      Playback.PeriodId periodId,
      long positionUs,
      long contentPositionUs,
      long durationUs,
      long bufferedPositionUs,
      boolean isLoading,
      boolean isFinal,
      boolean isLive) {
    this.periodId = periodId;
    this.positionUs = positionUs;
    this.contentPositionUs = contentPositionUs;
    this.durationUs = durationUs;
    this.bufferedPositionUs = bufferedPositionUs;
    this.isLoading = isLoading;
    this.isFinal = isFinal;
    this.isLive = isLive;
  }

  /**
   * The exact-class test rejects any other type. Because the class is final, this behaves like
   * instanceof.
   */
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    } else if (o == null || ScheduleState.class != o.getClass()) {
      return false;
    }
    ScheduleState that = (ScheduleState) o;
    return positionUs == that.positionUs
        && contentPositionUs == that.contentPositionUs
        && durationUs == that.durationUs
        && bufferedPositionUs == that.bufferedPositionUs
        && isLoading == that.isLoading
        && isFinal == that.isFinal
        && isLive == that.isLive
        && EqualityUtil.areEqual(periodId, that.periodId);
  }

  public ScheduleState withContentPositionUs(long contentPositionUs) {
    // Equal input gives back the current object, so no allocation happens for repeated updates.
    if (contentPositionUs == this.contentPositionUs) {
      return this;
    }
    return new ScheduleState(
        periodId,
        positionUs,
        contentPositionUs,
        durationUs,
        bufferedPositionUs,
        isLoading,
        isFinal,
        isLive);
  }

  public ScheduleState withPositionUs(long positionUs) {
    if (positionUs == this.positionUs) {
      return this;
    }
    return new ScheduleState(
        periodId,
        positionUs,
        contentPositionUs,
        durationUs,
        bufferedPositionUs,
        isLoading,
        isFinal,
        isLive);
  }

  @Override
  public int hashCode() {
    // 527 is 17 * 31, the seed used before the field terms are mixed in. Each long is cast to int,
    // keeping only its low 32 bits. For example, 0x100000005 and 5 both contribute 5. Such
    // collisions are allowed because equals still compares the full values. This line also calls
    // periodId directly, so periodId must be non-null here.
    int result = 527 + periodId.hashCode();
    result = 31 * result + (int) positionUs;
    result = 31 * result + (int) contentPositionUs;
    result = 31 * result + (int) durationUs;
    result = 31 * result + (int) bufferedPositionUs;
    result = 31 * result + (isLoading ? 1 : 0);
    result = 31 * result + (isFinal ? 1 : 0);
    result = 31 * result + (isLive ? 1 : 0);
    return result;
  }
}
