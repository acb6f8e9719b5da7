/*
 * registerMapper appends to a list. run submits every mapper's myMapping to a cached thread pool,
 * then waits on the futures in registration order, so result i belongs to mapper i. The list is
 * never cleared, so a second run repeats every mapper.
 */
package ai.mr.container;

import ai.mr.IContainer;
import ai.mr.IMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * runs its mappers at once and hands back their results in order
 */
public class QueryContainer implements IContainer, AutoCloseable {

	private final List<IMapper> mappers = new ArrayList<>();
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public void registerMapper(IMapper mapper) {
		mappers.add(mapper);
	}

	public List<List<?>> run() {
		List<Future<List<?>>> futures = new ArrayList<>();
		for (IMapper mapper : mappers)
			futures.add(executor.submit(mapper::myMapping));
		List<List<?>> result = new ArrayList<>();
		try {
			for (Future<List<?>> future : futures)
				result.add(future.get());
		} catch (InterruptedException | ExecutionException e) {
			// A mapper's own exception arrives inside the ExecutionException; results already
			// collected are dropped.
			throw new IllegalStateException(e);
		}
		return result;
	}

	public void close() {
		// Submitted tasks still finish, but a later run fails with RejectedExecutionException.
		executor.shutdown();
	}
}
