package com.dravizo.controller.service.schedule.sync;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.utils.Callback;

import java.util.concurrent.CountDownLatch;

/**
 * Sends one local schedule resource (calendar, user event or school course) up to the web service:
 * reads it from the database, checks whether the web service already has it, creates, modifies or
 * deletes it there, then records the outcome in the database. The database steps ("Run" methods)
 * run on the database queue; the web service steps are waited for.
 *
 * @param <T> the resource read from the database
 * @param <R> the result of the web service step, null on failure
 */
public abstract class SyncProcedure<T, R> {
	
	protected final SLMAPIBridge wsApiBridge;
	
	protected final ScheduleDatabase dataBase;
	
	/**
	 * ScheduleDatabase.RESOURCE_TYPE_*
	 */
	private final int resourceType;
	
	protected final int localResourceId;
	
	/**
	 * The id of the resource on the web service, 0 if it has none; the check step may find it
	 */
	protected int wsResourceId = 0;
	
	/**
	 * The resource as read from the database
	 */
	@Nullable
	protected T initialResource = null;
	
	
	SyncProcedure(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase, int resourceType, int localResourceId) {
		this.wsApiBridge = wsApiBridge;
		this.dataBase = dataBase;
		this.resourceType = resourceType;
		this.localResourceId = localResourceId;
	}
	
	
	protected abstract T getResourceFromDBRun(int localResourceId);
	
	protected abstract int getResourceWSID(T resource);
	
	/**
	 * Gives true if the web service has the resource, false if not, null if it could not be told
	 */
	protected abstract void performCheckWSForExistingResource(T resource, Callback<Boolean> callback);
	
	/**
	 * Gives the result of the web service operation, null on failure
	 */
	protected abstract void performSyncOnWS(T resource, boolean existsOnWS, Callback<R> callback);
	
	protected abstract void syncSuccessRun(R result, boolean existsOnWS);
	
	protected abstract void syncFailedRun();
	
	
	/**
	 * Runs the whole procedure; must not be called on the database queue or the UI thread
	 * @return true if the resource was synced
	 */
	public final boolean execAndWait() {
		this.dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
			@Override
			public void run() {
				SyncProcedure.this.initialResource = getResourceFromDBRun(SyncProcedure.this.localResourceId);
				SyncProcedure.this.wsResourceId = getResourceWSID(SyncProcedure.this.initialResource);
			}
		});
		
		final Boolean existsOnWS = waitForResult(new WSStep<Boolean>() {
			@Override
			void start(Callback<Boolean> callback) {
				performCheckWSForExistingResource(SyncProcedure.this.initialResource, callback);
			}
		});
		
		final R result = (existsOnWS == null) ? null : waitForResult(new WSStep<R>() {
			@Override
			void start(Callback<R> callback) {
				performSyncOnWS(SyncProcedure.this.initialResource, existsOnWS, callback);
			}
		});
		
		final boolean success = (result != null);
		if (!success && Thread.currentThread().isInterrupted()) {
			return false;
		}
		this.dataBase.runOnDatabaseOperationQueueAndWait(new Runnable() {
			@Override
			public void run() {
				if (success) {
					syncSuccessRun(result, existsOnWS);
				}
				else {
					syncFailedRun();
				}
			}
		});
		
		if (!success) {
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Sync failed for resource type " + this.resourceType + ", local id " + this.localResourceId);
		}
		return success;
	}
	
	
	private abstract static class WSStep<V> {
		abstract void start(Callback<V> callback);
	}
	
	/**
	 * Starts the step and waits until its callback gave a result (on any thread)
	 */
	@Nullable
	private static <V> V waitForResult(WSStep<V> step) {
		final CountDownLatch latch = new CountDownLatch(1);
		final Object[] result = new Object[1];
		step.start(new Callback<V>() {
			@Override
			public void result(@Nullable V value) {
				result[0] = value;
				latch.countDown();
			}
		});
		try {
			latch.await();
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		@SuppressWarnings("unchecked")
		V value = (V) result[0];
		return value;
	}
	
}
