package ai.mr;

import java.util.List;

public interface IContainer {

	/**
	 * The order of registration fixes the order of the results of run.
	 */
	void registerMapper(IMapper mapper);

	/**
	 * runs every registered mapper and waits for all
	 * @return their results, in the order they were registered
	 */
	List<List<?>> run();
}
